/*
 * Public-field data holders with no logic. Content fills the check result, and the Serializable
 * section and item types travel in Intent extras, so their field types must stay serializable.
 */
package cn.ralrotra.client857462.api;

import java.io.Serializable;
import java.util.ArrayList;

/** The data the app exchanges with the content server and hands between its screens. */
public class Model {
	/** Whether an answer from the content server is good. */
	public static class Status {
		public boolean Status;
	}

	/** The content server's answer to a new-content check. */
	public static class NewCheck {
		public Status Status = new Status();
		/**
		 * These defaults match what Content uses when the server leaves a key out.
		 */
		public String NewLastID = "0";
		public int NewCount;
		public String NewContent = "";
		public int ZhuiType;
		public int ZhuiID;
	}

	/** The new content that a notification hands to AlarmAlert. */
	public static class Tuisong {
		public int SCID;
		public int SoftID;
		public long NewLastID;
		public String NewContent;
		public int ZhuiType;
		public int ZhuiID;
	}

	/** A section, shown as a bar of tabs, one per action item. */
	public static class ZIDInfo implements Serializable {
		public String ZName = "";
		/**
		 * Starts empty rather than null, so items can be added without a check; ArrayList keeps
		 * ZIDInfo serializable.
		 */
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
	}

	/** One tab of a section: its page, name and icon address. */
	public static class ActionItem implements Serializable {
		public int ActionID;
		public String ActionName = "";
		/**
		 * Empty means the item has no icon of its own; the tab test expects such a tab to show
		 * toolbar_0.
		 */
		public String IMG = "";
		/**
		 * The tab test expects the item with this flag to start selected and embedded.
		 */
		public boolean DefaultAction;
	}
}
