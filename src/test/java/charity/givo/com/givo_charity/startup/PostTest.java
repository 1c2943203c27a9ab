/*
 * Exercises the add tab end to end with native graphics, so pictures are real bitmaps whose centre
 * colour can be checked. A picture reaches PostActvity either from the gallery, as a PNG file
 * returned as the picker's result, or from the camera, whose shadow ShotCamera returns a
 * solid-colour JPEG. "Next" then starts PostingSharing, where a text is posted. postAndSeeInFeed
 * passes each activity's result back up the chain, from sharing to post to home, and checks that
 * the reloaded stories feed shows the new post first. Other tests cover posts tied to a project
 * through the fromHome and ProjId preferences, Next with no image, and a gallery item without a
 * file path.
 */
package charity.givo.com.givo_charity.startup;

import static charity.givo.com.givo_charity.AppTestSupport.nextStarted;
import static charity.givo.com.givo_charity.AppTestSupport.pickFromGallery;
import static charity.givo.com.givo_charity.AppTestSupport.png;
import static charity.givo.com.givo_charity.AppTestSupport.server;
import static charity.givo.com.givo_charity.AppTestSupport.signIn;
import static charity.givo.com.givo_charity.AppTestSupport.texts;
import static charity.givo.com.givo_charity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.camera.EditSavePhotoFragment;
import charity.givo.com.givo_charity.common.ChooseImageActivityNew;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.Utils;

/** The add tab: a picture from the gallery or the camera, posted with a text, then shown in the reloaded feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PostTest.ShotCamera.class)
public class PostTest {

    /**
     * Two clearly different colours, so a gallery picture and a camera shot can be told apart by
     * their centre pixel.
     */
    private static final int ORANGE = Color.rgb(230, 81, 0);
    private static final int TEAL = Color.rgb(0, 121, 107);

    /** Robolectric's camera hands over an empty JPEG; this one hands over a real picture. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Static and shared across tests in the same JVM, so each camera test assigns it before
         * the camera is used.
         */
        static byte[] shot;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls only the JPEG callback, synchronously and with a null camera; the shutter and
            // raw callbacks never run.
            jpeg.onPictureTaken(shot, null);
        }
    }

    @Test
    public void galleryPickIsCroppedPostedAndShownInTheReloadedFeed() throws Exception {
        HomeActivity home = signIn();
        Intent toPost = openPost(home);
        PostActvity post = Robolectric.buildActivity(PostActvity.class, toPost).setup().get();
        View gallery = post.getSupportFragmentManager().findFragmentById(R.id.postFrame).getView();

        gallery.findViewById(R.id.gotolib).performClick();
        // pickFromGallery hands back a solid orange PNG; after the pick, postImg must show it and
        // rotateIv must be visible.
        pickFromGallery(post, nextStarted(post), png(home, "photo.png", ORANGE));
        assertColour(ORANGE, ((ImageView) gallery.findViewById(R.id.postImg)).getDrawable());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.rotateIv).getVisibility());

        post.findViewById(R.id.doneBtn).performClick();
        postAndSeeInFeed(home, toPost, post, sharingStarted(post), "Our first well is dug", ORANGE);
    }

    @Test
    public void cameraShotIsPostedAndShownInTheReloadedFeed() throws Exception {
        // The shot is set, and the camera permission granted, before the post screen opens its
        // camera tab.
        ShotCamera.shot = jpeg(TEAL);
        HomeActivity home = signIn();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent toPost = openPost(home);
        PostActvity post = Robolectric.buildActivity(PostActvity.class, toPost).setup().get();
        postAndSeeInFeed(home, toPost, post, shootAndNext(post), "Fresh water at the clinic", TEAL);
    }

    @Test
    public void aPostFromAProjectGoesToThatProjectUnlessItHasEnded() throws Exception {
        ShotCamera.shot = jpeg(TEAL);
        HomeActivity home = signIn();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As a project's "post" leaves them: fromHome "No" and the project in ProjId; 504 has ended.
        Utils.savePreferences(home, Constants.fromHome, "No");
        // Project 504 must be refused: the server counts exactly one addPostInCharity call, the
        // refusal toast shows, and the sharing screen stays open.
        Utils.savePreferences(home, Constants.ProjId, "504");
        PostingSharing ended = share(shootAndNext(Robolectric.buildActivity(PostActvity.class).setup().get()), "Spring news", TEAL);
        waitFor("the refusal", () -> server().calls("addPostInCharity") == 1 && ShadowToast.getTextOfLatestToast() != null);
        // The main looper is idled before the toast is read, so any UI work still pending after
        // the reply has run.
        idle();
        assertEquals("You can not create post for this project.", ShadowToast.getTextOfLatestToast());
        assertFalse(ended.isFinishing());

        // With project 501 the post succeeds and closes the sharing screen. Fetching
        // getPostsInProject straight from the server shows the text under 501 and not the refused
        // text under 504.
        Utils.savePreferences(home, Constants.ProjId, "501");
        PostingSharing live = share(shootAndNext(Robolectric.buildActivity(PostActvity.class).setup().get()), "Well 3 is finished", TEAL);
        waitFor("the post", live::isFinishing);
        String posts = fetch(server().baseUrl() + "getPostsInProject?projid=501&page_no=1");
        assertTrue(posts, posts.contains("Well 3 is finished"));
        assertFalse(fetch(server().baseUrl() + "getPostsInProject?projid=504&page_no=1").contains("Spring news"));
    }

    @Test
    public void nextWithNoImageAsksForOneAndPostsNothing() throws Exception {
        HomeActivity home = signIn();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PostActvity post = Robolectric.buildActivity(PostActvity.class, openPost(home)).setup().get();
        String selectImage = post.getString(R.string.slectImage);

        // With no image at all, Next only shows the slectImage toast.
        post.findViewById(R.id.doneBtn).performClick();
        assertEquals(selectImage, ShadowToast.getTextOfLatestToast());

        // A picked image that is cleared again counts as none.
        View gallery = post.getSupportFragmentManager().findFragmentById(R.id.postFrame).getView();
        gallery.findViewById(R.id.gotolib).performClick();
        File photo = png(home, "photo.png", ORANGE);
        // The picker's result is delivered directly with a filepath extra, instead of going
        // through pickFromGallery.
        shadowOf(post).receiveResult(nextStarted(post), Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
        gallery.findViewById(R.id.rotateIv).performClick();
        // The toast is reset before each Next, so the assertion sees a toast from this click and
        // not the identical earlier one.
        ShadowToast.reset();
        post.findViewById(R.id.doneBtn).performClick();
        assertEquals(selectImage, ShadowToast.getTextOfLatestToast());

        // The camera tab, open, before a shot.
        post.findViewById(R.id.cameraTv).performClick();
        idle();
        ShadowToast.reset();
        post.findViewById(R.id.doneBtn).performClick();
        assertEquals(selectImage, ShadowToast.getTextOfLatestToast());

        // After all three attempts, nothing has been started and the server has received no
        // addPostInCharity call.
        idle();
        assertNull(nextStarted(post));
        assertEquals(0, server().calls("addPostInCharity"));
    }

    /** A cloud photo app's side of a gallery pick: its item has a name and a size, but no file path. */
    public static class CloudPhotos extends ContentProvider {
        /**
         * Static so the test can check, after the pick, that the cursor handed out was closed.
         */
        static MatrixCursor answered;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query builds a new one-row cursor with only a display name and a size, and
            // keeps it in answered in place of the previous one.
            answered = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            answered.addRow(new Object[]{"photo.jpg", 2048});
            return answered;
        }

        /**
         * The remaining members are minimal: the type is fixed as JPEG, and writes change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryPickWithNoFilePathLeavesThePickerOpen() throws Exception {
        HomeActivity home = signIn();
        PostActvity post = Robolectric.buildActivity(PostActvity.class, openPost(home)).setup().get();
        post.getSupportFragmentManager().findFragmentById(R.id.postFrame).getView().findViewById(R.id.gotolib).performClick();
        // The storage permission is granted before the picker is built, so its gallery button goes
        // on to start a pick intent.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseImageActivityNew picker = Robolectric.buildActivity(ChooseImageActivityNew.class, nextStarted(post)).setup().get();
        picker.findViewById(R.id.btnFromGallery).performClick();
        // Registers the provider under the authority cloud.photos, so the content URI below
        // resolves to it.
        Robolectric.setupContentProvider(CloudPhotos.class, "cloud.photos");
        shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud.photos/item/7")));
        // The picker must close the cursor it queried and stay open, because the item gave it no
        // file path.
        assertTrue(CloudPhotos.answered.isClosed());
        assertFalse(picker.isFinishing());
    }

    /** The add tab opens the post screen as a post of the charity itself. */
    private static Intent openPost(HomeActivity home) {
        // fromHome set to "Yes" marks a post of the charity itself, in contrast with the project
        // test, which sets "No".
        home.findViewById(R.id.addProjectL1).performClick();
        Intent toPost = nextStarted(home);
        assertEquals(PostActvity.class.getName(), toPost.getComponent().getClassName());
        assertEquals("Yes", Utils.getSavedPreferences(home, Constants.fromHome, ""));
        return toPost;
    }

    /** The camera tab: a shot, shown, then "Next"; answers the sharing screen's intent. */
    private static Intent shootAndNext(PostActvity post) {
        post.findViewById(R.id.cameraTv).performClick();
        idle();
        post.findViewById(R.id.captureBtn).performClick();
        idle();
        // After capture, isEditLoaded must be set and the edit fragment's savedImg must show the
        // teal shot before Next is pressed.
        assertTrue(post.isEditLoaded);
        View edit = ((EditSavePhotoFragment) post.selected_Fragment).getView();
        assertColour(TEAL, ((ImageView) edit.findViewById(R.id.savedImg)).getDrawable());
        post.findViewById(R.id.doneBtn).performClick();
        return sharingStarted(post);
    }

    private static Intent sharingStarted(PostActvity post) {
        // A one-element array lets the lambda store the intent, since it cannot assign a local
        // variable; nextStarted is polled until it returns one.
        Intent[] toSharing = new Intent[1];
        waitFor("the sharing screen", () -> (toSharing[0] = nextStarted(post)) != null);
        assertEquals(PostingSharing.class.getName(), toSharing[0].getComponent().getClassName());
        return toSharing[0];
    }

    /** The sharing screen: the picture shows; the text is written and posted. */
    private static PostingSharing share(Intent toSharing, String text, int colour) {
        PostingSharing sharing = Robolectric.buildActivity(PostingSharing.class, toSharing).setup().get();
        // The picture must have reached the sharing screen before the text is set. The toast reset
        // lets later waits see only the reply to this post.
        assertColour(colour, ((ImageView) sharing.findViewById(R.id.postImg)).getDrawable());
        ((EditText) sharing.findViewById(R.id.postEt)).setText(text);
        ShadowToast.reset();
        sharing.findViewById(R.id.postBtn).performClick();
        return sharing;
    }

    /** Posts, then follows the results back to the feed, where the post shows first with its picture. */
    private static void postAndSeeInFeed(HomeActivity home, Intent toPost, PostActvity post, Intent toSharing, String text, int colour) {
        PostingSharing sharing = share(toSharing, text, colour);
        waitFor("the post", sharing::isFinishing);
        assertEquals("Your post has been added.", ShadowToast.getTextOfLatestToast());

        // Results are passed up by hand: the sharing screen's result goes to post, which must then
        // finish, and post's result goes to home, which reloads the stories feed.
        shadowOf(post).receiveResult(toSharing, shadowOf(sharing).getResultCode(), shadowOf(sharing).getResultIntent());
        assertTrue(post.isFinishing());
        shadowOf(home).receiveResult(toPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        idle();
        ListView list = ((PullToRefreshListView) home.getSupportFragmentManager().findFragmentByTag("storiesFragment")
                .getView().findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the reloaded feed", () -> list.getCount() > 0);
        // The list is scrolled to the top and the looper idled so that child 0 is the first row;
        // getChildAt counts only laid-out children.
        list.setSelection(0);
        idle();
        View first = list.getChildAt(0);
        assertTrue(String.join("|", texts(first)).contains(text));
        // The picture comes back from the server's own address.
        ImageView image = (ImageView) first.findViewById(R.id.newsImage);
        // The picture loads asynchronously from the server, so the test polls until its centre
        // pixel matches.
        waitFor("the posted picture", () -> near(colour, image.getDrawable()));
    }

    private static Bitmap solid(int colour) {
        // A 90 by 60 ARGB bitmap, whose centre pixel at (45, 30) is the one near reads.
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static byte[] jpeg(int colour) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 is lossy, which is why near compares colours with a tolerance.
        solid(colour).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertColour(int colour, Drawable drawable) {
        assertTrue("shows the picture", near(colour, drawable));
    }

    /** The drawable is a picture whose middle has the colour (give or take JPEG's rounding). */
    private static boolean near(int colour, Drawable drawable) {
        // Returns false for a drawable that is not a bitmap or that has no bitmap, so waitFor
        // keeps polling instead of failing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        // Each channel of the centre pixel must be within 11 of the expected value: for TEAL (0,
        // 121, 107), red may be 0 to 11 and green 110 to 132.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(colour)) < 12 && Math.abs(Color.green(p) - Color.green(colour)) < 12
                && Math.abs(Color.blue(p) - Color.blue(colour)) < 12;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks and transactions posted to it take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
