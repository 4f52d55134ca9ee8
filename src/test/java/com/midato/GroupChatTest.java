/*
 * Drives both packages' screens end to end, with one run per package name. Each next screen is
 * started from the intent the previous one actually started, so the screens get exactly the extras
 * the app passes. Before each test the shared in-memory database is wiped and seeded with the
 * signed-in user local-user named me, two friends f1 (ann) and f2 (cat), and one group team with
 * members ann and bob. Every helper that starts or clicks idles the main looper afterwards,
 * because database events are delivered only there. read gets a stored value the same way, through
 * a listener added and removed around one idle.
 */
package com.midato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1 to 7 of each package, from its HomeActivity, joined by the intents the screens send. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Package under test; class names are built as app plus a suffix, for example
     * com.peltato.GroupChat.GroupInfoActivity.
     */
    private final String app;

    public GroupChatTest(String app) {
        this.app = app;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> packages() {
        // Each row becomes the one constructor argument, and {0} puts the package name in each
        // test's displayed name.
        return Arrays.asList(new Object[][]{{"com.midato"}, {"com.peltato"}});
    }

    @Before
    public void putData() {
        // Keys are full paths; each is written on its own, and the database builds the maps along
        // the way.
        Map<String, Object> data = new HashMap<>();
        data.put("User/local-user/username", "me");
        data.put("User/f1/username", "ann");
        data.put("User/f1/imageurl", "default");
        data.put("User/f1/statuss", "hi");
        data.put("User/f2/username", "cat");
        data.put("User/f2/imageurl", "default");
        data.put("User/f2/statuss", "yo");
        data.put("Friends/local-user/f1/date", "today");
        data.put("Friends/local-user/f2/date", "today");
        data.put("Groups/team/Group_Name", "team");
        data.put("Groups/team/Admin", "me");
        data.put("Groups/team/Date", "01/Dec/2026");
        data.put("Groups/team/Time", "10:00 AM");
        data.put("Groups/team/Group_Image", "file:///none.png");
        data.put("Groups/team/Users/ann", true);
        data.put("Groups/team/Users/bob", true);
        // The database is one per process and outlives a test, so without this a group made in one
        // test, such as new, would also be listed in the next and change the counts checked there.
        FirebaseDatabase.getInstance().getReference().removeValue();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            FirebaseDatabase.getInstance().getReference(entry.getKey()).setValue(entry.getValue());
        }
        // Clears toasts from earlier tests so getTextOfLatestToast sees only this test's.
        ShadowToast.reset();
    }

    @Test
    public void homeListsGroupsAndOpensInfoAndCreate() throws Exception {
        Activity home = home();
        ListView groups = home.findViewById(R.id.list_groups);
        assertEquals(1, groups.getCount());
        // Rows are the keys under Groups, so team is the only one.
        assertEquals("team", groups.getItemAtPosition(0));
        Activity info = clickItem(groups, 0);
        assertEquals(app + ".GroupChat.GroupInfoActivity", info.getClass().getName());
        assertEquals("team", info.getIntent().getStringExtra("Group_info_Group_name"));
        assertEquals(app + ".GroupChat.GroupConfirmActivity",
                click(home, R.id.button_create_group).getClass().getName());
    }

    @Test
    public void createGroupUploadsCroppedImageAndOpensFriends() throws Exception {
        Activity confirm = click(home(), R.id.button_create_group);
        ImageView shown = confirm.findViewById(R.id.group_image_confirm);
        Drawable placeholder = shown.getDrawable();
        // Puts a red 300 by 200 picture through the cropper and hands the crop back to the confirm
        // screen.
        crop(confirm, image(300, 200));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.group_confirm_ok).getVisibility());
        // Waits at most 50 rounds of 100 ms for the shown image to change from the one shown
        // before the crop. Sleeping lets work on other threads finish, and idleFor runs what they
        // post back to the main looper.
        for (int wait = 0; wait < 50 && shown.getDrawable() == placeholder; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A red centre pixel shows that the picked picture, not some other image, is what is
        // displayed.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

        // null means the tap started no screen; with no name the app only toasts.
        assertNull(click(confirm, R.id.group_confirm_ok));
        assertEquals("Enter Group Name", ShadowToast.getTextOfLatestToast());
        // team already exists and a/b holds a slash, so both are refused; the next two reads show
        // team's members were not overwritten and nothing was written at Groups/a.
        for (String refused : new String[]{"team", "a/b"}) {
            ((EditText) confirm.findViewById(R.id.edit_group_name)).setText(refused);
            assertNull(click(confirm, R.id.group_confirm_ok));
        }
        assertEquals(true, read("Groups/team/Users/ann"));
        assertNull(read("Groups/a"));
        ((EditText) confirm.findViewById(R.id.edit_group_name)).setText("new");
        Activity friends = click(confirm, R.id.group_confirm_ok);
        assertEquals(app + ".GroupChat.GroupFriendActivity", friends.getClass().getName());
        assertEquals("new", friends.getIntent().getStringExtra("Group_Name"));
        assertEquals("me", read("Groups/new/Admin"));
        // A new group starts with Users as an empty string; an empty map would be dropped by the
        // database.
        assertEquals("", read("Groups/new/Users"));
        // Group_Image holds a file URI. Decoding that file gives 200 by 200, so the 300 by 200
        // picture was cut to a square of its shorter side before upload.
        Bitmap uploaded = BitmapFactory.decodeFile(Uri.parse((String) read("Groups/new/Group_Image")).getPath());
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
    }

    @Test
    public void createGroupToastsWhenUploadFails() throws Exception {
        Activity confirm = click(home(), R.id.button_create_group);
        Intent cropped = crop(confirm, image(300, 200));
        // Deleting the cropped file before the tap makes the upload fail.
        new File(CropImage.getActivityResult(cropped).getUri().getPath()).delete();
        ((EditText) confirm.findViewById(R.id.edit_group_name)).setText("new");
        assertNull(click(confirm, R.id.group_confirm_ok));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Group not created"));
        // A failed upload must leave no group behind.
        assertNull(read("Groups/new"));
    }

    @Test
    public void addParticipantsSetsMembersAndReturnsHome() throws Exception {
        // Sets up the state that creating group new leaves, so the friends screen can be started
        // on its own.
        FirebaseDatabase.getInstance().getReference("Groups/new/Users").setValue("");
        Activity friends = start(app + ".GroupChat.GroupFriendActivity", "Group_Name", "new");
        RecyclerView list = friends.findViewById(R.id.recycleview_friend);
        // Row 0 is f1, ann, since friends come in key order f1, f2.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        View card = row.itemView;
        assertEquals("ann", ((TextView) card.findViewById(R.id.tv_group_user_name)).getText().toString());
        assertEquals("hi", ((TextView) card.findViewById(R.id.tv_group_user_status)).getText().toString());

        // Adding ann hides her row, counts 1 and stores her under the group's Users.
        card.findViewById(R.id.card_group).performClick();
        idle();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("1", ((TextView) friends.findViewById(R.id.tv_count_add_user)).getText().toString());
        assertEquals(true, read("Groups/new/Users/ann"));

        // The row is bound again to the second friend, as when it is recycled on scrolling
        list.getAdapter().bindViewHolder(row, 1);
        idle();
        // f1 is renamed after the row shows cat. The row must stay on cat and stay visible, so
        // nothing left from ann's binding may still update it.
        FirebaseDatabase.getInstance().getReference("User/f1/username").setValue("zed");
        idle();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("cat", ((TextView) card.findViewById(R.id.tv_group_user_name)).getText().toString());
        // The finish button toasts the group name and returns to this package's home screen.
        Activity home = click(friends, R.id.floating_button_group_select);
        assertEquals("new Group Created", ShadowToast.getTextOfLatestToast());
        assertEquals(app + ".HomeActivity", home.getClass().getName());
    }

    @Test
    public void groupInfoShowsGroupAndMembersAndGoesBack() throws Exception {
        Activity info = info();
        assertEquals("team", text(info, R.id.tv_group_info_name));
        assertEquals("me", text(info, R.id.tv_group_info_admin_name));
        assertEquals("01/Dec/2026", text(info, R.id.tv_group_info_date));
        assertEquals("10:00 AM", text(info, R.id.tv_group_info_time));
        ListView members = info.findViewById(R.id.list_group_member);
        // Members are the keys under Groups/team/Users, in key order.
        assertEquals(2, members.getCount());
        assertEquals("ann", members.getItemAtPosition(0));
        assertEquals("bob", members.getItemAtPosition(1));
        click(info, R.id.image_group_info_back);
        assertTrue(info.isFinishing());
    }

    @Test
    public void renameGroupNeedsAName() throws Exception {
        Activity info = info();
        click(info, R.id.update_Group_Name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving an empty name only toasts and keeps the dialog.
        dialog.findViewById(R.id.button_update_status).performClick();
        assertEquals("Enter Group Name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_status)).setText("renamed");
        dialog.findViewById(R.id.button_update_status).performClick();
        idle();
        // With a name given, the dialog saves it and closes, and the screen shows the new name
        // with both members kept.
        assertEquals("Group Name Changed", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("renamed", text(info, R.id.tv_group_info_name));
        assertEquals(2, ((ListView) info.findViewById(R.id.list_group_member)).getCount());
    }

    @Test
    public void deleteGroupAsksFirst() throws Exception {
        Activity info = info();
        click(info, R.id.delete_group);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and keeps the group.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("team", read("Groups/team/Group_Name"));

        click(info, R.id.delete_group);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("Groups/team"));
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
        // After deleting, the info screen has started home.
        assertEquals(app + ".HomeActivity", follow(info).getClass().getName());
    }

    @Test
    public void removeMemberAsksFirst() throws Exception {
        Activity info = info();
        ListView members = info.findViewById(R.id.list_group_member);
        // Tapping ann's row asks before removing her; cancelling keeps both her and the screen.
        members.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(info.isFinishing());
        assertEquals(true, read("Groups/team/Users/ann"));

        // A fresh info screen, reached from home again, for the confirmed removal.
        info = info();
        ((ListView) info.findViewById(R.id.list_group_member)).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes only ann and closes the screen.
        assertTrue(info.isFinishing());
        assertNull(read("Groups/team/Users/ann"));
        assertEquals(true, read("Groups/team/Users/bob"));
    }

    private Activity home() throws Exception {
        return start(app + ".HomeActivity", null, null);
    }

    private Activity info() throws Exception {
        return clickItem((ListView) home().findViewById(R.id.list_groups), 0);
    }

    private Activity start(String name, String extra, String value) throws Exception {
        Intent intent = new Intent().setClassName(app, name);
        // With extra null the screen starts with no extra.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return start(intent);
    }

    private Activity start(Intent intent) throws Exception {
        // Builds the activity class named in the intent's component and takes it through create,
        // start and resume with that intent; the idle then delivers the data its listeners asked
        // for.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the activity started last, started as the app starts it; null when none was. */
    private Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    private Activity click(Activity activity, int id) throws Exception {
        // Idles before following, so database events caused by the click are delivered before the
        // next screen is looked for.
        activity.findViewById(id).performClick();
        idle();
        return follow(activity);
    }

    private Activity clickItem(ListView list, int position) throws Exception {
        // The row view is passed as null and the position doubles as the id; the list's context is
        // the activity that holds it.
        list.performItemClick(null, position, position);
        return follow((Activity) list.getContext());
    }

    /** Taps the round image, picks the file in the cropper and hands the crop back; returns what it gave. */
    private Intent crop(Activity confirm, File picked) {
        confirm.findViewById(R.id.group_image_confirm).performClick();
        // The confirm screen's request to the cropper, answered at the end under this same intent.
        Intent request = shadowOf(confirm).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // The cropper in turn asks for a picture with GET_CONTENT, and the reply carrying the temp
        // file's URI is what it crops.
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent result = shadowOf(cropper).getResultIntent();
        // Passes the cropper's result code and data back to the confirm screen as the answer to
        // its request.
        shadowOf(confirm).receiveResult(request, shadowOf(cropper).getResultCode(), result);
        idle();
        return result;
    }

    /**
     * Writes a solid red PNG of the given size to a temp file that is removed when the JVM exits.
     */
    private static File image(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds a value listener, idles once so its first delivery lands, then removes it; gives null
     * when nothing is stored at the path.
     */
    private static Object read(String path) {
        // A one-element array, since the anonymous listener can only capture effectively final
        // locals.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(listener);
        idle();
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
        return value[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
