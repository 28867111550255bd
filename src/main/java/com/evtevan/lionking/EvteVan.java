/*
 * The main activity shows a gallery of levels above a puzzle panel and keeps the two on the same
 * position. The start position comes from the adapter's default on a fresh launch, or from the
 * saved bundle when the activity is recreated, for example after rotation. Gallery clicks and the
 * panel's onNext callback both go through openLevel, which moves the selection and resets the
 * panel. Before recreation, onSaveInstanceState stores the position, the game status and the piece
 * order, and onCreate puts them back.
 */
package com.evtevan.lionking;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.evtevan.lionking.audio.AudioManager;
import com.evtevan.lionking.audio.Options;
import com.evtevan.lionking.game.GameStatus;
import com.evtevan.lionking.game.Panel;
import com.evtevan.lionking.game.PanelListener;
import com.evtevan.lionking.game.ResourceLauncher;

import java.io.Serializable;
import java.util.List;

public class EvteVan extends Activity implements PanelListener {

  private static final String POSITION = "position";
  private static final String GAME_STATUS = "gameStatus";
  private static final String SHUFFLE_BITMAP = "shuffleBitmap";
  private static final int MENU_MUSIC = 1;

  private Gallery mGallery;
  private Panel mPanel;
  private int mPosition;

  @Override
  @SuppressWarnings("unchecked")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    AudioManager.start(this);

    // The theme's gallery item background is read here and handed to the adapter for styling its
    // items.
    TypedArray typedArray = obtainStyledAttributes(new int[] {android.R.attr.galleryItemBackground});
    ImageLevelAdapter adapter = ImageLevelAdapter.initImageLevelAdapter(this, typedArray, 0);
    // The bitmap caches are static, so on a fresh launch they are cleared, while a recreation
    // keeps them.
    if (savedInstanceState == null) {
      ResourceLauncher.invalidateResources();
      mPosition = adapter.getDefaultPosition();
    } else {
      // The saved position wins over the adapter default, so a rotated screen stays on the level
      // that was being played.
      mPosition = savedInstanceState.getInt(POSITION);
    }

    mGallery = (Gallery) findViewById(R.id.gallery);
    mGallery.setAdapter(adapter);
    mGallery.setSelection(mPosition);
    mGallery.setOnItemClickListener((parent, view, position, id) -> openLevel(position));

    mPanel = new Panel(this, ImageLevelAdapter.getGameTypeByPosition(mPosition), mPosition);
    // Status and piece order are restored before the listener is attached and before the panel
    // joins the layout.
    if (savedInstanceState != null) {
      mPanel.setGameStatus((GameStatus) savedInstanceState.getSerializable(GAME_STATUS));
      mPanel.setShuffleBitmap((List<Integer>) savedInstanceState.getSerializable(SHUFFLE_BITMAP));
    }
    mPanel.setPanelListener(this);
    ((ViewGroup) findViewById(R.id.panel)).addView(mPanel);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(POSITION, mPosition);
    outState.putSerializable(GAME_STATUS, mPanel.getGameStatus());
    // The cast throws ClassCastException if the list implementation returned is not Serializable.
    outState.putSerializable(SHUFFLE_BITMAP, (Serializable) mPanel.getShuffleBitmap());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The check mark starts from the stored music option, so it matches what
    // AudioManager.playSound checks.
    menu.add(Menu.NONE, MENU_MUSIC, Menu.NONE, R.string.music).setCheckable(true)
        .setChecked(Options.getMusic(this));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == MENU_MUSIC) {
      // The item is toggled first and its new state is then persisted, so the menu and the stored
      // option cannot disagree.
      item.setChecked(!item.isChecked());
      Options.putMusic(this, item.isChecked());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onComplete() {
    ImageLevelAdapter.update(mPosition);
  }

  public void onNext() {
    // The position is clamped at getMaxItem(); when the current level is already that one, the
    // same level reopens instead of going past the end.
    openLevel(Math.min(mPosition + 1, ImageLevelAdapter.getMaxItem()));
  }

  private void openLevel(int position) {
    // The position is stored before anything else, so a later onComplete or save refers to the
    // opened level.
    mPosition = position;
    mGallery.setSelection(position);
    // The status is reset before update, so the panel loads the new level in its pre-start state.
    mPanel.setGameStatus(GameStatus.beforeStart);
    mPanel.update(ImageLevelAdapter.getGameTypeByPosition(position), position);
  }
}
