/*
 * Lists share targets, each shown with the label and icon of the application that owns the
 * resolved activity, both read through the PackageManager. A row is built only when the context is
 * Main; otherwise getView returns convertView as it was passed in.
 */
package view.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {
    LinkedList<ResolveInfo> items;
    boolean[] arrows;
    private Context context;
    int layoutId;

    public ShareIntentListAdapter(Context context, int resource, LinkedList<ResolveInfo> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.layoutId = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(context instanceof Main) {

            // A new view is inflated on every call rather than reusing convertView. Because the
            // parent is null, the layout parameters on the inflated root are not applied.
            convertView = ((Main)context).getLayoutInflater().inflate(layoutId, null);

            TextView nameView = convertView.findViewById(R.id.shareTitle);
            nameView.setText(items.get(position).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());

            ImageView iconView = convertView.findViewById(R.id.shareView);
            iconView.setImageDrawable(items.get(position).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        }

        return convertView;
    }
}
