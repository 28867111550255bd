/*
 * Robolectric tests that drive the launcher activity the way a user would. launch starts it from
 * the manifest's launcher intent, and shown idles the looper and fires surfaceCreated. tap and
 * drag then send MotionEvents to slot centres that slot computes the way Panel lays out its grid,
 * and solve swaps the pieces back into order. Sound is checked through the shadow of the SoundPool
 * that AudioManager holds, which is read by reflection.
 */
package com.evtevan.lionking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evtevan.lionking.audio.AudioManager;
import com.evtevan.lionking.audio.Options;
import com.evtevan.lionking.game.GameStatus;
import com.evtevan.lionking.game.Panel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EvteVanTest {

  /**
   * The controller is kept so that rotate can recreate this same activity.
   */
  private ActivityController<? extends Activity> mController;

  // Robolectric keeps the app's static state from one test to the next: begin each as a new process.
  @Before
  public void newProcess() throws Exception {
    // Nulling this static field makes each launch build its own adapter instead of reusing one
    // left by an earlier test.
    staticField(ImageLevelAdapter.class, "imageLevelAdapter").set(null, null);
  }

  @Test
  public void launcherShowsLevelOneBeforeStart() {
    EvteVan activity = launch();
    Gallery gallery = activity.findViewById(R.id.gallery);
    Panel panel = panel(activity);
    System.out.println(activity.getClass().getSimpleName() + " started: gallery holds " + gallery.getCount()
        + " level(s), panel shows level " + (gallery.getSelectedItemPosition() + 1) + ", status " + panel.getGameStatus());
    // Fresh state shows a single level.
    assertEquals(1, gallery.getCount());
    assertSame(ImageLevelAdapter.getBitmapByPosition(0), panel.getScratch());
    assertEquals(GameStatus.beforeStart, panel.getGameStatus());
  }

  @Test
  public void tapStartsLevelWithShuffledPieces() {
    Panel panel = panel(launch());
    tap(panel);
    assertEquals(GameStatus.started, panel.getGameStatus());
    List<Integer> order = new ArrayList<Integer>(panel.getShuffleBitmap());
    Collections.sort(order);
    // Sorting the order must give 0 to 8, so the shuffle is a permutation of the nine pieces of
    // the first level's 3 x 3 grid.
    assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8), order);
  }

  @Test
  public void dragSwapsPiecesOnlyOnAnotherSlot() throws Exception {
    Panel panel = panel(launch());
    tap(panel);
    List<Integer> expected = new ArrayList<Integer>(panel.getShuffleBitmap());
    // The expected result is pieces 0 and 4 swapped, which is what dragging slot 0 onto slot 4's
    // centre should do.
    Collections.swap(expected, 0, 4);
    drag(panel, 0, slot(panel, 4));
    assertEquals(expected, panel.getShuffleBitmap());
    assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.switchpuzzle));

    // A drop on the piece's own slot, and a drop at y = -1 above the view, must both leave the
    // order unchanged.
    drag(panel, 4, slot(panel, 4));
    drag(panel, 4, new float[] {slot(panel, 4)[0], -1});
    assertEquals(expected, panel.getShuffleBitmap());
  }

  @Test
  public void solvedLevelUnlocksAndTapOpensNextLevel() {
    EvteVan activity = launch();
    Panel panel = panel(activity);
    tap(panel);
    solve(panel);
    // Solving the first level must unlock a second one.
    assertEquals(2, ((Gallery) activity.findViewById(R.id.gallery)).getCount());
    tap(panel);
    assertEquals(GameStatus.beforeStart, panel.getGameStatus());
    assertSame(ImageLevelAdapter.getBitmapByPosition(1), panel.getScratch());
  }

  @Test
  public void solvedLastLevelOpensAgain() {
    EvteVan activity = launch();
    // Setting the count to 50 makes position 49 reachable, and its 36 pieces mean a 6 x 6 grid.
    ImageLevelAdapter.getImageLevelAdapter().setCount(50);
    Panel panel = open(activity, 49);
    tap(panel);
    assertEquals(36, panel.getShuffleBitmap().size());
    solve(panel);
    tap(panel);
    assertEquals(GameStatus.beforeStart, panel.getGameStatus());
    assertSame(ImageLevelAdapter.getBitmapByPosition(49), panel.getScratch());
    // Tapping after the last level is solved reopens it, and the count must stay at 50.
    assertEquals(50, ImageLevelAdapter.getImageLevelAdapter().getCount());
  }

  @Test
  public void galleryClickOpensUnlockedLevel() {
    EvteVan activity = launch();
    tap(panel(activity));
    // With eleven levels, item 10 can be clicked; its 16 pieces mean a 4 x 4 grid.
    ImageLevelAdapter.getImageLevelAdapter().setCount(11);
    Panel panel = open(activity, 10);
    assertEquals(GameStatus.beforeStart, panel.getGameStatus());
    assertSame(ImageLevelAdapter.getBitmapByPosition(10), panel.getScratch());
    tap(panel);
    assertEquals(16, panel.getShuffleBitmap().size());
  }

  @Test
  public void musicItemTurnsSwitchSoundOffAndOn() throws Exception {
    EvteVan activity = launch();
    Panel panel = panel(activity);
    tap(panel);
    // Music starts on, so the first selection turns it off and no swap sound may play.
    MenuItem item = selectMusic(activity);
    assertFalse(item.isChecked());
    assertFalse(Options.getMusic(activity));
    drag(panel, 0, slot(panel, 1));
    assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.switchpuzzle));

    // Relaunching runs AudioManager.start again, which gives a new pool whose shadow has played
    // nothing; the menu must show the stored off state.
    activity = launch();
    assertFalse(shadowOf(activity).getOptionsMenu().getItem(0).isChecked());
    assertTrue(selectMusic(activity).isChecked());
    panel = panel(activity);
    tap(panel);
    drag(panel, 0, slot(panel, 1));
    assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.switchpuzzle));
  }

  @Test
  public void rotationKeepsStartedGame() {
    Panel panel = panel(launch());
    tap(panel);
    List<Integer> order = new ArrayList<Integer>(panel.getShuffleBitmap());
    // After rotation, the status and order must survive, and dragging must still swap pieces.
    panel = panel(rotate());
    assertEquals(GameStatus.started, panel.getGameStatus());
    assertEquals(order, panel.getShuffleBitmap());
    Collections.swap(order, 0, 1);
    drag(panel, 0, slot(panel, 1));
    assertEquals(order, panel.getShuffleBitmap());
  }

  @Test
  public void rotationKeepsLevelTwo() {
    Panel panel = panel(launch());
    tap(panel);
    solve(panel);
    tap(panel);
    // a third level unlocked, so that the gallery's default position is not the level played
    ImageLevelAdapter.getImageLevelAdapter().setCount(3);
    EvteVan activity = rotate();
    // Position 1 must come back from the bundle, not from the default that the third level would
    // change.
    assertEquals(1, ((Gallery) activity.findViewById(R.id.gallery)).getSelectedItemPosition());
    panel = panel(activity);
    assertSame(ImageLevelAdapter.getBitmapByPosition(1), panel.getScratch());
    tap(panel);
    solve(panel);
    tap(panel);
    assertSame(ImageLevelAdapter.getBitmapByPosition(2), panel.getScratch());
  }

  // Starts the activity that the manifest declares as launcher, as the host does.
  private EvteVan launch() {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    try {
      mController = Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    return shown();
  }

  private EvteVan rotate() {
    // The "+land" qualifier switches to landscape, and recreate goes through onSaveInstanceState
    // and onCreate.
    RuntimeEnvironment.setQualifiers("+land");
    mController.recreate();
    return shown();
  }

  // The host lays the screen out and tells the panel that its surface exists.
  private EvteVan shown() {
    // Idling the main looper runs the pending layout, which gives the panel a size before slot
    // reads it.
    shadowOf(Looper.getMainLooper()).idle();
    EvteVan activity = (EvteVan) mController.get();
    Panel panel = panel(activity);
    panel.surfaceCreated(panel.getHolder());
    return activity;
  }

  private static Panel panel(EvteVan activity) {
    // The panel is the container's first child, as onCreate adds it.
    return (Panel) ((ViewGroup) activity.findViewById(R.id.panel)).getChildAt(0);
  }

  private static Panel open(EvteVan activity, int position) {
    Gallery gallery = activity.findViewById(R.id.gallery);
    // With a null view, this still fires the listener, which calls openLevel(position).
    gallery.performItemClick(null, position, position);
    return panel(activity);
  }

  private static MenuItem selectMusic(EvteVan activity) {
    Menu menu = shadowOf(activity).getOptionsMenu();
    // onCreateOptionsMenu adds a single item, so item 0 is the music toggle.
    menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    return menu.getItem(0);
  }

  private static SoundPool soundPool() throws Exception {
    return (SoundPool) staticField(AudioManager.class, "mSoundPool").get(null);
  }

  private static Field staticField(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private static void solve(Panel panel) {
    List<Integer> order = panel.getShuffleBitmap();
    for (int i = 0; i < order.size(); i++) {
      // Each wrong slot i gets piece i dragged onto it, and the swap does not disturb slots before
      // i. For example, with [1, 0, 2, ...], i = 0 finds piece 0 at index 1, and the drag gives
      // [0, 1, 2, ...].
      if (order.get(i) != i) {
        drag(panel, order.indexOf(i), slot(panel, i));
      }
    }
  }

  // Centre of a slot of the N x N puzzle, which Panel scales into its middle.
  private static float[] slot(Panel panel, int index) {
    int n = (int) Math.sqrt(panel.getShuffleBitmap().size());
    Bitmap scratch = panel.getScratch();
    // The scale is the smaller of the two fit ratios, capped at 1, so the image never grows.
    float scale = Math.min(1f, Math.min((float) panel.getWidth() / scratch.getWidth(),
        (float) panel.getHeight() / scratch.getHeight()));
    float width = scratch.getWidth() * scale / n;
    float height = scratch.getHeight() * scale / n;
    // Example with n = 3 and index 5: column 2 and row 1 give x = width/2 + 1 * cell width and y =
    // height/2.
    return new float[] {panel.getWidth() / 2f + (index % n - (n - 1) / 2f) * width,
        panel.getHeight() / 2f + (index / n - (n - 1) / 2f) * height};
  }

  private static void tap(Panel panel) {
    // DOWN then UP at the centre.
    touch(panel, MotionEvent.ACTION_DOWN, panel.getWidth() / 2f, panel.getHeight() / 2f);
    touch(panel, MotionEvent.ACTION_UP, panel.getWidth() / 2f, panel.getHeight() / 2f);
  }

  private static void drag(Panel panel, int from, float[] to) {
    float[] start = slot(panel, from);
    // DOWN at the source slot's centre, MOVE to the target, then UP there.
    touch(panel, MotionEvent.ACTION_DOWN, start[0], start[1]);
    touch(panel, MotionEvent.ACTION_MOVE, to[0], to[1]);
    touch(panel, MotionEvent.ACTION_UP, to[0], to[1]);
  }

  private static void touch(Panel panel, int action, float x, float y) {
    // Down time, event time and meta state are all 0, and the event goes straight to the panel.
    panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }
}
