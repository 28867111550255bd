/*
 * Runs a tile-swap picture puzzle on a SurfaceView. Before the first tap it shows the whole
 * picture scaled to fit over a background. The first tap builds a grid of quantity by quantity
 * tiles through MoveBitmap. From then on, a touch down picks a tile, a move drags it, and a touch
 * up records a drop point. The next draw passes the picked and dropped tile ids to
 * recalculateShuffle and then checks whether the order is solved. displayAction draws
 * synchronously after each event and, on completion, notifies the PanelListener and enters
 * wallpaper mode, where a tap calls onNext. Cut tiles and scaled images are cached in
 * ResourceLauncher.
 */
package com.evtevan.lionking.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtevan.lionking.ImageLevelAdapter;
import com.evtevan.lionking.R;
import com.evtevan.lionking.audio.AudioManager;
import com.evtevan.lionking.audio.sound.Sound;
import com.evtevan.lionking.utils.GlobalUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Panel extends SurfaceView implements SurfaceHolder.Callback, Serializable {

	private static final String TAG = "Panel"; 

	private PanelListener mPanelListener;
	private Activity mContext;
	
	private GameType mGameType;
	private GameStatus mGameStatus = GameStatus.beforeStart;
	
	private Bitmap mScratch;
	private Bitmap mScratchResized;
	private List<Bitmap> mBitmaps;
	private List<Integer> mShuffleBitmap;
	private Bitmap mBackground;
	private MoveBitmap mMoveBitmap;
	
	int screenWidth, screenHeight;
	private int resultWidth, resultHeight;
	private int startSquareX, startSquareY;
	private int startPuzzleX, startPuzzleY;
	private int orientation;
	private boolean isSizeChanged;
	
	/**
	 * Down point of the current touch; it stays fixed while dragging and is cleared on touch up.
	 */
	private Integer touchedX, touchedY;
	/**
	 * Drop point recorded on touch up and consumed by the next draw, which clears it after a swap.
	 */
	private Integer lastX, lastY;
	/**
	 * Null until the game has started and calculateVisualParameters has computed the grid bounds.
	 */
	private Integer endPuzzleX, endPuzzleY;
	/**
	 * Tile being dragged, or null when the touch began outside the grid.
	 */
	private Graphic mCurrentGraphic;
	
	public Panel(Activity context, GameType gameType, int imageLevel) {
		super(context);
		mContext = context;
		initPanel(gameType, imageLevel);
		// Read once here and used to pick the portrait or landscape cached images.
		orientation = GlobalUtils.getOrientation(mContext);
		
		this.getHolder().addCallback(this);

		// make the panel focusable so it can handle events
		setFocusable(true);
	}
	
	public void update(GameType gameType, int imageLevel) {
		
		ResourceLauncher.invalidateResources();
		
		// With the saved order also cleared, calculateVisualParameters builds a fresh MoveBitmap
		// and shuffles instead of restoring the old order.
		mMoveBitmap = null;
		mShuffleBitmap = null;
		mCurrentGraphic = null;
		
		initPanel(gameType, imageLevel);
		
		initVisualisation();
		
		displayAction();
	}
	
	private void initPanel(GameType gameType, int imageLevel) {
		mGameType = gameType;
		
		// Lets the next initVisualisation recompute the geometry once, whether it comes from
		// onSizeChanged or update.
		isSizeChanged = true;
		
		// The level is only loaded when the cache is empty, so imageLevel has no effect while a
		// scratch is cached.
		mScratch = ResourceLauncher.getScratch();
		if (mScratch == null) {
			mScratch = ImageLevelAdapter.getBitmapByPosition(imageLevel);
			ResourceLauncher.setScratch(mScratch);
		}
		
		cutBitmap();
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBackground, 0, 0, null);
    	if (GameStatus.started.equals(mGameStatus)) {    		
	    	int tempx = startPuzzleX;
	    	int tempy = startPuzzleY;
	    	int cycle = 0;
	    	int width = mMoveBitmap.getParameters().getBitmapWidth();
	    	int height = mMoveBitmap.getParameters().getBitmapHeight();
	        mShuffleBitmap = mMoveBitmap.getShuffleBitmap();
	    	// Lays out tiles in shuffled order, row by row. With quantity 3 and width 100, the x
	    	// offsets are start, +100 and +200, then the next row begins.
	    	for (Integer key : mShuffleBitmap) {
				Bitmap bitmap = mMoveBitmap.getBitmapView().get(key);
				int endTempX = tempx + width;
				int endTempY = tempy + height;
				
				if (touchedX != null && touchedY != null) {
					// The tile under the down point is not drawn in its cell; it goes into
					// mCurrentGraphic and is drawn later at the finger position.
					if (tempx < touchedX && endTempX > touchedX && tempy < touchedY && endTempY > touchedY) {
						if (mCurrentGraphic != null) {
							mCurrentGraphic.setBitmap(bitmap);
							mCurrentGraphic.setBitmapId(key);
						}
					} else {
						canvas.drawBitmap(bitmap, tempx, tempy, null);
					}
				} else {
					canvas.drawBitmap(bitmap, tempx, tempy, null);
				}
				
				// Checks whether the drop point lies strictly inside both the grid and this cell.
				if (lastX != null && lastY != null && 
						lastX > startPuzzleX && lastX < endPuzzleX &&
						lastY > startPuzzleY && lastY < endPuzzleY &&
						tempx < lastX && endTempX > lastX && tempy < lastY && endTempY > lastY && mCurrentGraphic != null) {
					AudioManager.playSound(Sound.switchpuzzle);
					mMoveBitmap.recalculateShuffle(mCurrentGraphic.getBitmapId(), key);
					checkCompleted();
					// Cleared before the recursive redraw so that the redraw does not swap again;
					// return stops this pass from drawing over it.
					resetLastXY();
					onDraw(canvas);
					return;
				}
				
				cycle++;
				if (cycle >= mGameType.getQuantity()) {
					tempx = startPuzzleX;
					tempy += height;
					cycle = 0;
				} else {
					tempx += width;
				}
			}
	    	
	    	// Drawn last so the dragged tile appears above the grid.
	    	if (mCurrentGraphic != null && touchedX != null && touchedY != null) {
	    		if (mCurrentGraphic.getBitmap() != null) {
	    			canvas.drawBitmap(mCurrentGraphic.getBitmap(), mCurrentGraphic.getTouchedX(), mCurrentGraphic.getTouchedY(), null);
	    		}
			}
    	} else {
    		// Also shown in the completed and wallpaper states.
    		canvas.drawBitmap(mScratchResized, startSquareX, startSquareY, null);
    	}
    }
	
	private Bitmap getScratchResized() {
		return Bitmap.createScaledBitmap(mScratch, resultWidth, resultHeight, false);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initVisualisation();
	}
	
	private void initVisualisation() {
		if (isSizeChanged) {
	        calculateVisualParameters();
			cutScratch();
			isSizeChanged = false;
		}
	}
	
	/**
	 * Fits the picture inside the view while keeping its aspect ratio, shrinking only. For
	 * example, 1200x800 on a 600x1000 view: rateWidth 2 gives 600x400, rateHeight 0.4 changes
	 * nothing, and the picture starts at (0,300).
	 */
	private void calculateVisualParameters() {
		screenWidth = getWidth();
        screenHeight = getHeight();
        resultWidth = mScratch.getWidth();
        resultHeight = mScratch.getHeight();
        
        double rateWidth = (double)resultWidth / (double)screenWidth;
        
        if (rateWidth > 1) {
        	resultWidth = screenWidth;
        	resultHeight = (int) ((double)resultHeight / rateWidth);
        }
        
        double rateHeight = (double)resultHeight / (double)screenHeight;
        if (rateHeight > 1) {
        	resultHeight = screenHeight;
        	resultWidth = (int) ((double)resultWidth / rateHeight);
        }
  
        // Scale from the original picture to the displayed one, also applied to tile sizes.
        float xRate = (float) resultWidth / (float) mScratch.getWidth();
		float yRate = (float) resultHeight / (float) mScratch.getHeight();
        
        startSquareX = (screenWidth - resultWidth) / 2;
        startSquareY = (screenHeight - resultHeight) / 2;
        
        if (GameStatus.started.equals(mGameStatus)) {
        	Bitmap first = mBitmaps.get(0);
        	float widthRate = first.getWidth() * xRate;
        	float heightRate = first.getHeight() * yRate;
        	
        	// The cast truncates the tile size before it is multiplied, so the grid can be
        	// slightly smaller than the picture: 133.33 becomes 133, and 133 times 3 is 399.
        	int width = (int) widthRate * mGameType.getQuantity();
        	int height = (int) heightRate * mGameType.getQuantity();
        	
        	startPuzzleX = (screenWidth - width) / 2;
            startPuzzleY = (screenHeight - height) / 2;
            
            endPuzzleX = startPuzzleX + width;
            endPuzzleY = startPuzzleY + height;
            
            MoveBitmap.Parameters parameters = new MoveBitmap.Parameters(width, height, xRate, yRate, (int) widthRate, (int) heightRate);
            
            // Created once per game: a saved order is restored if one was set, otherwise the tiles
            // are shuffled. Later resizes only replace the parameters and keep the order.
            if (mMoveBitmap == null) {
            	mMoveBitmap = new MoveBitmap(mBitmaps, parameters);
	            if (mShuffleBitmap != null) {
	            	mMoveBitmap.setShuffleBitmap(mShuffleBitmap);
	            	mMoveBitmap.setShuffled(true);
	            } else {
		            mMoveBitmap.shuffle();
	            }
            } else {
            	mMoveBitmap.setParameters(parameters);
            }
            
            mMoveBitmap.prepareViewBitmap(orientation);
        }
	}
	
	private void cutScratch() {
		// The cache is reused only when both orientations are stored; otherwise the image is
		// rescaled and stored for the current orientation only.
		if (ResourceLauncher.getScratchPortrait() != null && ResourceLauncher.getScratchLandscape() != null) {
	        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
	        	mScratchResized = ResourceLauncher.getScratchPortrait();
	        } else {
	        	mScratchResized = ResourceLauncher.getScratchLandscape();
	        }
		} else {
			mScratchResized = getScratchResized();
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				ResourceLauncher.setScratchPortrait(mScratchResized);
			} else {
				ResourceLauncher.setScratchLandscape(mScratchResized);
			}
		}
		
		if (ResourceLauncher.getBackgroundPortrait() != null && ResourceLauncher.getBackgroundLandscape() != null) {
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				mBackground = ResourceLauncher.getBackgroundPortrait();
			} else {
				mBackground = ResourceLauncher.getBackgroundLandscape();
			}
		} else {
			// Stretched to the view's exact size, ignoring aspect ratio.
			mBackground = Bitmap.createScaledBitmap(ImageLevelAdapter.decodeResource(R.drawable.background_top), getWidth(), getHeight(), false);
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				ResourceLauncher.setBackgroundPortrait(mBackground);
			} else {
				ResourceLauncher.setBackgroundLandscape(mBackground);
			}
		}
		
	}
	
	private void cutBitmap() {
		mBitmaps = ResourceLauncher.getBitmapsCut();
		if (mBitmaps == null) {
			mBitmaps = new ArrayList<Bitmap>();
			
			int bWidth = mScratch.getWidth();
			int bHeight = mScratch.getHeight();
			
			// Integer division; leftover pixels at the right and bottom edges are never placed in
			// a tile.
			int countX = bWidth / mGameType.getQuantity();
			int countY = bHeight / mGameType.getQuantity();
			
			fillBitmaps(0, 0, countX, countY);
			
			ResourceLauncher.setBitmapsCut(mBitmaps);
		}
	}
	
	/**
	 * Adds tiles recursively in row-major order, moving on only while a full tile still fits. With
	 * width 300 and tile 100, x takes the values 0, 100 and 200; at 200, 400 exceeds 300, so the
	 * next row starts.
	 */
	private void fillBitmaps(int startX, int startY, int countX, int countY) {
		Bitmap bm = Bitmap.createBitmap(mScratch, startX, startY, countX, countY);
		mBitmaps.add(bm);
		if (startX + countX * 2 <= mScratch.getWidth()) {
			fillBitmaps(startX + countX, startY, countX, countY);
		} else {
			if (startY + countY * 2 <= mScratch.getHeight()) {
				fillBitmaps(0, startY + countY, countX, countY);
			}
		}
	}
	
	private void resetLastXY() {
		lastX = null;
		lastY = null;
	}
	
	private void resetTouchedXY() {
		touchedX = null;
		touchedY = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (GameStatus.beforeStart.equals(mGameStatus)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// onSizeChanged ran before start, so the grid geometry only exists after this
				// call.
				setGameStatus(GameStatus.started);
				calculateVisualParameters();
			}
		} else if (GameStatus.started.equals(mGameStatus)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetLastXY();
				mCurrentGraphic = null;
				touchedX = (int) event.getX();
				touchedY = (int) event.getY();
				// Strict bounds: a touch on the grid edge or outside it selects no tile.
				if (touchedX > startPuzzleX && touchedX < endPuzzleX &&
						touchedY > startPuzzleY && touchedY < endPuzzleY) {
					mCurrentGraphic = new Graphic(touchedX, touchedY);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (mCurrentGraphic != null) {
					mCurrentGraphic.setX((int) event.getX());
					mCurrentGraphic.setY((int) event.getY());
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				resetTouchedXY();
				lastX = (int) event.getX();
				lastY = (int) event.getY();
			}
		}  else if (GameStatus.wallpaper.equals(getGameStatus())) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN && 
    				mPanelListener != null) {
    			mPanelListener.onNext();
    		}
    	}
		// In wallpaper mode the view is not redrawn, so the final picture stays on screen.
		if (!GameStatus.wallpaper.equals(mGameStatus)) {
			displayAction();
		}
		return true;
	}
	
	private void checkCompleted() {
		// Solved when every position holds its own index, for example 0, 1, 2, 3.
		for (int i = 0; i < mShuffleBitmap.size(); i++) {
			int sb = mShuffleBitmap.get(i);
			if (i != sb) {
				return;
			}
		}
		setGameStatus(GameStatus.completed);
	}
	
	private void displayAction() {
		Canvas c = getHolder().lockCanvas(null);
		onDraw(c);
		getHolder().unlockCanvasAndPost(c);
		// Checked after drawing, so the last swap is visible before onComplete runs; switching to
		// wallpaper makes sure the listener is notified once.
		if (GameStatus.completed.equals(mGameStatus)) {
			if (mPanelListener != null) {
				mPanelListener.onComplete();
			}
			setGameStatus(GameStatus.wallpaper);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// First draw of the initial picture once the surface exists.
		displayAction();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	
	}

	public List<Integer> getShuffleBitmap() {
		return mShuffleBitmap;
	}

	/**
	 * Only takes effect if called before MoveBitmap is built, because later geometry changes keep
	 * the existing order.
	 */
	public void setShuffleBitmap(List<Integer> shuffleBitmap) {
		this.mShuffleBitmap = shuffleBitmap;
	}

	public GameStatus getGameStatus() {
		return mGameStatus;
	}

	public void setGameStatus(GameStatus gameStatus) {
		this.mGameStatus = gameStatus;
	}

	public Bitmap getScratch() {
		return mScratch;
	}

	public void setPanelListener(PanelListener mPanelListener) {
		this.mPanelListener = mPanelListener;
	}
}
