/*
 * Shows the saved web clips in a grid and opens a tapped clip's URL with a view intent. Every
 * onResume reloads the list from WebClipStore, so clips saved while the activity was stopped
 * appear when it returns. The anonymous adapter reads the items field directly and reports zero
 * rows until the first onResume. Tapping the out_side area closes the activity.
 */
package com.branezo.mdm.webclip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.branezo.mdm.R;
import com.branezo.toolkit.bean.ShortcutWebUrlData;

import java.util.List;

/**
 * Shows the web-clip list; tapping an icon opens the page through an
 * {@link Intent#ACTION_VIEW} intent, i.e. in the device's browser.
 */
public class WebClipActivity extends AppCompatActivity {
    /**
     * Null until the first onResume; each reload replaces it rather than editing it.
     */
    private List<ShortcutWebUrlData> items;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when the grid has no view to recycle; recycled views are
                // rebound below.
                convertView = getLayoutInflater().inflate(R.layout.item_webclip, parent, false);
            }
            ShortcutWebUrlData item = items.get(i);
            TextView title = convertView.findViewById(R.id.title);
            ImageView icon = convertView.findViewById(R.id.icon);
            // A clip with no title shows its URL instead.
            title.setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
            if (TextUtils.isEmpty(item.getIconUrl())) {
                // A pending load of the recycled cell's earlier icon is cancelled first.
                Glide.with(convertView).clear(icon);
                icon.setImageResource(R.drawable.ic_webclip);
            } else {
                // Both the placeholder and the error image are the default icon, so a slow or
                // failed download still shows an icon.
                Glide.with(convertView).load(item.getIconUrl())
                        .placeholder(R.drawable.ic_webclip)
                        .error(R.drawable.ic_webclip)
                        .into(icon);
            }
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webclip);

        findViewById(R.id.out_side).setOnClickListener(v -> finish());

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        items = WebClipStore.load();
        adapter.notifyDataSetChanged();
        // load returns an empty list rather than null, so this isEmpty call cannot fail, and the
        // empty view shows whenever no clips are stored.
        findViewById(R.id.empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(ShortcutWebUrlData item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        String url = item.getUrl().contains("://") ? item.getUrl() : "https://" + item.getUrl();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can view the URL, a short message is shown instead of letting the launch
            // fail.
            Toast.makeText(this, R.string.web_clip_no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
