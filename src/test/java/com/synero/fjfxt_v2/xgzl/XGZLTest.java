/*
 * Browses the documents module as a folder tree. A @Before step grants storage permissions, opens
 * XGZLActivity for a city account and waits until the list shows exactly the root folders in ROOT.
 * Tests find and click rows by their visible text through names() and click(). They descend into
 * folders, open an image in PicActivity, download a text document to an ACTION_VIEW intent, search
 * by title, and rebuild the screen with a different PARENTID.
 */
package com.synero.fjfxt_v2.xgzl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.StandInTestBase;
import com.synero.fjfxt_v2.common.config.ImageConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

public class XGZLTest extends StandInTestBase {
    private static final List<String> ROOT = Arrays.asList("防汛预案", "技术资料", "汛期工作要点");
    private XGZLActivity xgzl;
    private ListView list;

    @Before
    public void open() throws Exception {
        // Permissions are granted before the activity is built, so any check made during setup
        // already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        xgzl = Robolectric.buildActivity(XGZLActivity.class,
                new Intent().putExtra("APP", app("fzuser", "fz123456", "xgzl"))).setup().get();
        list = (ListView) xgzl.findViewById(R.id.list);
        // ROOT is compared as a list, so the three folders must appear in that exact order.
        waitUntil(() -> names().equals(ROOT));
    }

    /** The texts that the list's rows show. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Rows are built fresh from the adapter. A missing adapter yields an empty list, which
        // lets the waits poll before data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvadnm)).getText().toString());
        }
        return names;
    }

    private void click(String name) {
        int i = names().indexOf(name);
        // The row is found by its text, and its index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void folderTreeAndImageDocument() throws Exception {
        click("防汛预案");
        assertEquals(Arrays.asList("水库预案", "省防汛应急预案"), names());
        // Opening a folder sets the title to the folder's name.
        assertEquals("防汛预案", ((TextView) xgzl.findViewById(R.id.tvTitle)).getText().toString());
        click("水库预案");
        assertEquals(Arrays.asList("水库分布图", "水库调度预案"), names());

        click("水库分布图");
        PicActivity pic = started(xgzl, PicActivity.class);
        assertEquals("水库分布图", pic.mTvTitle.getText().toString());
        PhotoView photo = (PhotoView) pic.findViewById(R.id.pvPhoto);
        waitUntil(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, pic.findViewById(R.id.flloadingui).getVisibility());

        // Each back press on the list screen goes up one folder, so two presses return from 水库预案
        // to the root.
        xgzl.onBackPressed();
        xgzl.onBackPressed();
        assertEquals(ROOT, names());
    }

    @Test
    public void otherDocumentDownloadsAndOpens() throws Exception {
        click("汛期工作要点");
        // peek leaves the intent queued until the download finishes; the next line then takes it.
        waitUntil(() -> shadowOf(xgzl).peekNextStartedActivity() != null);
        Intent view = shadowOf(xgzl).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The document is expected under the module's file path at docs/gzyd.txt, read back as
        // UTF-8.
        File saved = new File(ImageConfig.getFilePath(xgzl), "docs/gzyd.txt");
        assertEquals("一、落实防汛责任制；二、做好值班值守；三、及时发布预警。", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void searchFindsFilesByTitleInSubfolders() throws Exception {
        EditText search = (EditText) xgzl.findViewById(R.id.edit_seach);
        search.setText("预案");
        // The folders 防汛预案 and 水库预案 also contain the term but are not listed, so the search
        // matches only files, including those in subfolders.
        waitUntil(() -> names().equals(Arrays.asList("水库调度预案", "省防汛应急预案")));
        search.setText("");
        // Clearing the search restores the root listing.
        waitUntil(() -> names().equals(ROOT));
    }

    @Test
    public void rootBelowTheTopListsItsOwnRows() throws Exception {
        // PARENTID 1: the rows outside folder 1 are claimed by no node
        JSONObject app = new JSONObject(app("fzuser", "fz123456", "xgzl"));
        // PARENTID goes into APPEXT before the activity is rebuilt, replacing the one opened by
        // the @Before step.
        app.getJSONObject("APPEXT").put("PARENTID", 1);
        xgzl = Robolectric.buildActivity(XGZLActivity.class, new Intent().putExtra("APP", app.toString())).setup().get();
        list = (ListView) xgzl.findViewById(R.id.list);
        // The new root shows the same two rows that opening 防汛预案 showed.
        waitUntil(() -> names().equals(Arrays.asList("水库预案", "省防汛应急预案")));
    }
}
