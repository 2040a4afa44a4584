/*
 * A lazily created process-wide holder. Whoever loads the rows passes them to loadList, and the
 * list screen reads the same list back; getList gives null until then.
 */
package ellefen.luff;

import com.parse.ParseObject;

import java.util.List;

/**
 * Holds the loaded list of apps for the list screen.
 */
public class ListManager {

	private static ListManager instance;
	private List<ParseObject> list;

	public static ListManager getInstance() {
		if (instance == null) {
			instance = new ListManager();
		}
		return instance;
	}

	public void loadList(List<ParseObject> list) {
		this.list = list;
	}

	public List<ParseObject> getList() {
		return list;
	}
}
