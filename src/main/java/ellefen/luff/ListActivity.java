/*
 * Reads the rows held by ListManager when the screen is created, so ListManager.loadList must have
 * run first. The names list is built in the same order as the rows, so a tapped position indexes
 * straight back into apps. From that row the Link is taken and sent out as an ACTION_VIEW intent.
 */
package ellefen.luff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the loaded apps by Name; a tap on a row opens its Link.
 */
public class ListActivity extends android.app.ListActivity {

	private List<ParseObject> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If nothing was loaded, getList returns null and the loop below throws
		// NullPointerException.
		apps = ListManager.getInstance().getList();
		List<String> names = new ArrayList<String>();
		for (ParseObject app : apps)
			names.add(app.getString("Name"));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getString("Link"))));
	}
}
