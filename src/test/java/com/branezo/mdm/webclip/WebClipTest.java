package com.branezo.mdm.webclip;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branezo.mdm.R;
import com.branezo.routerservice.policy.PolicyBroker;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.ShortcutWebUrlData;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebClipTest {

    /**
     * Set in setUp, with ToolKitApp.init called before any store access.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, null);
    }

    @Test
    public void storedClipsShowInTheGridAndATapOpensTheUrl() {
        // The first clip has a title and a URL without a scheme; the second has only a URL, so its
        // title view must show that URL.
        List<ShortcutWebUrlData> clips = GsonUtils.fromJson(
                "[{\"title\":\"Portal\",\"url\":\"portal.example/home\"},{\"url\":\"https://docs.example/\"}]",
                new TypeToken<List<ShortcutWebUrlData>>() {}.getType());
        // Saved before the activity is built, so the grid is filled from these two clips when the
        // activity is set up.
        WebClipStore.save(clips);

        WebClipActivity activity = Robolectric.buildActivity(WebClipActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // With two clips the empty view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // A null convertView makes the adapter build a fresh row for position 1.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("https://docs.example/", ((TextView) second.findViewById(R.id.title)).getText().toString());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://portal.example/home", opened.getDataString());
    }

    @Test
    public void anEmptyListShowsTheEmptyView() {
        // Cleared so the store holds no clips when the activity reads it.
        WebClipStore.clear();
        WebClipActivity activity = Robolectric.buildActivity(WebClipActivity.class).setup().get();
        assertEquals(0, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theServersWebAppsPolicyStoresTheClipsAndPinsTheShortcut() {
        // extend holds the clip list as a JSON string nested inside the JSON, hence the doubled
        // escaping; the clip's URL has no scheme.
        TaskData webApps = GsonUtils.fromJson("{\"name\":\"webApps\",\"value\":1,\"policyId\":\"p1\","
                + "\"extend\":\"[{\\\"title\\\":\\\"Wiki\\\",\\\"url\\\":\\\"wiki.example\\\"}]\"}", TaskData.class);
        PolicyBroker broker = new PolicyBroker();
        broker.takePolicy(9, Collections.singletonList(webApps));
        List<Boolean> answers = new ArrayList<>();
        // Each callback appends to the list, so exactly [true] means success was reported once and
        // failure never.
        broker.consumePolicy(ok -> answers.add(true), e -> answers.add(false));

        assertEquals(Collections.singletonList(true), answers);
        assertEquals("Wiki", WebClipStore.load().get(0).getTitle());
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        // get(0) requires at least one pinned shortcut, and the first must carry this id.
        assertEquals("web_clip_shortcut_id", manager.getPinnedShortcuts().get(0).getId());
        // Checked against the explicit enabled state, not the default one.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, "com.branezo.mdm.webclip.WebClipLauncher")));
    }
}
