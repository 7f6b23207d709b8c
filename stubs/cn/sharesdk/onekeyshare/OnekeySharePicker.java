// Stand-in for ShareSDK's picker screen: lists the entries of the OnekeyShare last shown and calls
// the one picked.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OnekeySharePicker extends Activity implements AdapterView.OnItemClickListener {

    private OnekeyShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = OnekeyShare.showing;
        setTitle(share.title);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, share.labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finish();
        View.OnClickListener listener = share.listeners.get(position);
        if (listener != null) listener.onClick(view);
    }
}
