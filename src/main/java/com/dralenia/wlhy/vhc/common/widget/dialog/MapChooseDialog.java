/*
 * Builds a geo: view intent for a point and lists the installed activities that resolve it.
 * Choosing one launches that activity directly. apps and the adapter rows share one index order.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dralenia.wlhy.vhc.R;

import java.util.List;

/**
 * 列出能打开 geo: 地址的地图应用，选中后用它导航到该点。
 */
public class MapChooseDialog extends ListDialog {
    private Intent navIntent;
    private List<ResolveInfo> apps;

    public MapChooseDialog(Context context) {
        super(context, context.getString(R.string.dialog_map_title));
    }

    /** @param lngLat "经度,纬度" */
    public void show(String lngLat) {
        // Input is longitude first, but geo: takes latitude first. So "116.4, 39.9" becomes
        // geo:39.9,116.4?q=39.9,116.4. A string without a comma throws on ll[1].
        String[] ll = lngLat.split(",");
        String latLng = ll[1].trim() + "," + ll[0].trim();
        navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng));
        PackageManager pm = getContext().getPackageManager();
        apps = pm.queryIntentActivities(navIntent, 0);
        // With no map app installed, only a toast appears and the dialog is not shown.
        if (apps.isEmpty()) {
            Toast.makeText(getContext(), R.string.dialog_map_none, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.clear();
        for (ResolveInfo app : apps) {
            adapter.add(app.loadLabel(pm).toString());
        }
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        ResolveInfo app = apps.get(position);
        // Copies navIntent and pins the chosen package and activity, so the system does not ask
        // for an app again.
        getContext().startActivity(new Intent(navIntent)
                .setClassName(app.activityInfo.packageName, app.activityInfo.name));
    }
}
