/*
 * Feeds an expandable list in which folders are the groups and the sudokus in each folder are the
 * children, both read through cursors from SudokuDatabase. Folder and sudoku objects are cached in
 * weak maps keyed by row id, and the database is read again whenever a cached entry is missing.
 * While the list is being touched or flung, uncached child rows get a short placeholder, and they
 * are filled in by the scroll listener once scrolling stops. A separate window overlay shows the
 * top child's id rounded down to a multiple of ten, and a posted runnable hides it again. The
 * owner must call onDestroy to detach that overlay, stop the thread pool and release the cursors.
 */
package com.onegravity.sudoku;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.game.SudokuBoard;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.util.GameTimeFormat;
import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.SudokuFilter;
import com.onegravity.threadpool.ThreadPool;

import java.util.Map;
import java.util.WeakHashMap;

public class SudokuManageListAdapter extends CursorTreeAdapter implements OnScrollListener {

    /**
     * Last id bucket shown in the overlay. onScroll shows the overlay and restarts its timer only
     * when the bucket changes.
     */
    private long lastID;

    /**
     * Bucket size for the overlay number: id 137 becomes 137 / 10 * 10 = 130, so ids 130 to 139
     * all show 130.
     */
    private static final long OVERLAY_INCREMENT = 10;

    /**
     * Overlay view added straight to the WindowManager rather than to the list, so it floats above
     * the list. It is hidden by switching between VISIBLE and INVISIBLE and is removed only in
     * onDestroy.
     */
    private TextView overlayText;
    private WindowManager windowManager;
    private OverlayRemover overlayRemover;

    /**
     * Set by onScrollStateChanged. While true, bindChildView skips database reads for sudokus that
     * are not cached.
     */
    private boolean isScrolling;

    public static final int MESSAGE_FOLDER_LOADED = 0;

    private SudokuDatabase db = null;

    private ExpandableListActivity activity;
    private Cursor folderCursor = null;
    /**
     * Overwritten by every getChildrenCursor call, so updateList and onDestroy act only on the
     * most recently created children cursor.
     */
    private Cursor sudokuCursor = null;

    // used to decide which sudokus to show (not played, played, solved)
    private SudokuFilter sudokuFilter;

    // Maps with caches 
    private Map<Long, FolderInfo> folderInfos;
    /**
     * WeakHashMap entries can disappear once their Long key is no longer strongly reachable. Every
     * lookup therefore falls back to the database when it misses.
     */
    private Map<Long, Sudoku> sudokus;

    // string "loading..."
    private String sudokuLoading;

    private LayoutInflater layoutInflater = null;

    private GameTimeFormat gameTimeFormatter;

    private StateManager stateManager;

    private ThreadPool threadPool;

    /**
     * Created on the constructing thread. It is used to post and cancel the overlay-hiding
     * runnable.
     */
    private Handler handler;

    private String loggerTag = getClass().getSimpleName();

    public SudokuManageListAdapter(ExpandableListActivity activity, StateManager stateManager, SudokuDatabase db,
            Cursor folderCursor, SudokuFilter sudokuFilter) {
        // The folder cursor becomes the group cursor. Each group's children come from
        // getChildrenCursor.
        super(folderCursor, activity);

        this.activity = activity;
        this.stateManager = stateManager;
        this.db = db;
        this.folderCursor = folderCursor;
        this.sudokuFilter = sudokuFilter;

        this.isScrolling = false;

        handler = new Handler();

        layoutInflater = LayoutInflater.from(activity);
        gameTimeFormatter = new GameTimeFormat();

        threadPool = new ThreadPool(2, 100);

        //manage the cursors so we don't have to requery
        activity.startManagingCursor(this.folderCursor);

        // create a Map for the FolderInfos
        folderInfos = new WeakHashMap<Long, FolderInfo>();
        // create a Map for the Sudokus
        sudokus = new WeakHashMap<Long, Sudoku>();

        sudokuLoading = activity.getString(R.string.sudoku_detail_loading);

        ExpandableListView expList = activity.getExpandableListView();
        // The adapter registers itself as the list's scroll listener, and that replaces any
        // listener set earlier on the same list.
        expList.setOnScrollListener(this);
        overlayRemover = new OverlayRemover();

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent because the view is attached directly to a window below.
        overlayText = (TextView) layoutInflater.inflate(R.layout.sudoku_manage_overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        // The overlay is not focusable and not touchable, so taps and key events still reach the
        // list underneath. It uses a translucent pixel format.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(overlayText, params);
    }

    /* (non-Javadoc)
     * @see android.widget.CursorTreeAdapter#setGroupCursor(android.database.Cursor)
     */
    @Override
    public void setGroupCursor(Cursor cursor) {
        // The base class switches to the new cursor first, and only then is the old one released
        // from activity management.
        super.setGroupCursor(cursor);

        // release old cursor
        if (this.folderCursor != null) {
            activity.stopManagingCursor(this.folderCursor);
        }

        // store new cursor
        this.folderCursor = cursor;

        //manage the cursors so we don't have to requery
        activity.startManagingCursor(this.folderCursor);

        // Both caches are flushed because the new group cursor may list different folders and
        // sudokus.
        updateList(true, true);
    }

    /**
     * Not a lifecycle callback of the adapter itself; the owning activity has to call it. It
     * removes the overlay window, shuts down the thread pool and stops managing both cursors.
     */
    protected void onDestroy() {
        if (overlayText != null) {
            windowManager.removeView(overlayText);
        }
        threadPool.shutdown();
        activity.stopManagingCursor(folderCursor);
        activity.stopManagingCursor(sudokuCursor);
    }

    /* (non-Javadoc)
     * @see android.widget.CursorTreeAdapter#newGroupView(android.content.Context, android.database.Cursor, boolean, android.view.ViewGroup)
     */
    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        Logger.v(loggerTag, "newGroupView() called");

        View v = layoutInflater.inflate(R.layout.sudoku_manage_folder_item, null);

        // retrieve the views 
        TextView name = (TextView) v.findViewById(R.id.folder_name);
        TextView detail = (TextView) v.findViewById(R.id.folder_detail);

        // save the components as MetaInfo
        MetaInfo metaInfo = new GroupView_MetaInfo(name, detail);
        v.setTag(metaInfo);

        return v;
    }

    /* (non-Javadoc)
     * @see android.widget.CursorTreeAdapter#bindGroupView(android.view.View, android.content.Context, android.database.Cursor, boolean)
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        Logger.v(loggerTag, "bindGroupView() called: " + isExpanded);

        // Every cursor row is identified by its "_id" column. The same id keys the caches and the
        // database reads.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        FolderInfo folderInfo = folderInfos.get(id);

        // if the FolderInfo object can't be found in the cache load it from the db
        if (folderInfo == null) {
            // On a cache miss the folder is read from the database and cached, unless it has been
            // deleted meanwhile.
            folderInfo = db.getFolderInfo(id);

            // the folder may already have been deleted, in that case exit the method
            if (folderInfo == null) {
                // For a deleted folder the reused view keeps whatever text it showed before.
                return;
            }

            folderInfos.put(id, folderInfo);
        }

        // The tag was set in newGroupView. Views are recycled, so everything on it is overwritten
        // here.
        GroupView_MetaInfo metaInfo = (GroupView_MetaInfo) view.getTag();

        // Populate the components of the folder view:
        synchronized (metaInfo) {
            metaInfo.id = id;
        }
        // 1) folder name
        String name = folderInfo.getName();
        boolean isCaptureFolder = folderInfo.isCaptureFolder();
        if (isCaptureFolder) {
            // Capture folders are marked with angle brackets, so "Inbox" is shown as "<Inbox>".
            name = "<" + name + ">";
        }
        metaInfo.nameView.setText(name);

        // 2) folder detail
        String detail = folderInfo.getCountDetail(activity, sudokuFilter);
        metaInfo.detailView.setText(detail);

        metaInfo.dataLoaded = true;
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        Logger.v(loggerTag, "newChildView() called");

        View v = layoutInflater.inflate(R.layout.sudoku_manage_sudoku_item, null);

        // retrieve the views 
        TextView state = (TextView) v.findViewById(R.id.sudoku_state);
        TextView time = (TextView) v.findViewById(R.id.sudoku_time);
        TextView text1 = (TextView) v.findViewById(R.id.sudoku_text_1);
        TextView text2 = (TextView) v.findViewById(R.id.sudoku_text_2);
        TextView text3 = (TextView) v.findViewById(R.id.sudoku_text_3);
        SudokuBoard board = (SudokuBoard) v.findViewById(R.id.sudoku_board);

        // The board is made non-focusable so that it does not take focus away from the list row.
        board.setFocusable(false);

        MetaInfo metaInfo = new ChildView_MetaInfo(state, time, new TextView[] { text1, text2, text3 }, board);
        v.setTag(metaInfo);

        return v;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        Logger.v(loggerTag, "bindChildView() called");

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        ChildView_MetaInfo metaInfo = (ChildView_MetaInfo) view.getTag();

        // set the ID to the ChildView_MetaInfo
        synchronized (metaInfo) {
            metaInfo.id = id;
        }

        Sudoku sudoku = sudokus.get(id);
        // A placeholder is used only when the sudoku is both uncached and the list is scrolling.
        // Cached sudokus are drawn in full even during a fling.
        if (sudoku == null && isScrolling) {
            metaInfo.dataLoaded = false;
            // Shows the id followed by the loading string, and hides the time and detail lines.
            // dataLoaded = false marks the row for the idle pass in onScrollStateChanged.
            metaInfo.stateView.setText(id + ": " + sudokuLoading);
            metaInfo.timeView.setVisibility(View.GONE);
            for (TextView textView = metaInfo.getFirstTextView(); textView != null; textView = metaInfo.getNextTextView()) {
                textView.setVisibility(View.GONE);
            }
            return;
        }

        populateChildView(view);
    }

    /**
     * Reads the id from the view's tag rather than from a cursor, so the scroll listener can call
     * it on visible rows with no cursor position at hand.
     */
    private void populateChildView(View view) {
        ChildView_MetaInfo metaInfo = (ChildView_MetaInfo) view.getTag();

        long id = metaInfo.id;

        Sudoku sudoku = sudokus.get(id);

        // if the Sudoku object can't be found in the cache load it from the db
        if (sudoku == null) {
            sudoku = db.getSudoku(id);

            // the Sudoku may already have been deleted, in that case exit the method
            if (sudoku == null) {
                // For a deleted sudoku the method returns early: the view keeps its placeholder
                // and dataLoaded stays false.
                return;
            }

            sudokus.put(id, sudoku);
        }

        Sudoku.State state = sudoku.getState();

        // Populate the components of the child view:
        // 1) state
        metaInfo.stateView.setText(id + ": " + state.getName(activity));
        // Solved sudokus are drawn in grey (187,187,187) and every other state in white. The time
        // and detail lines below repeat the same choice.
        metaInfo.stateView.setTextColor(state == Sudoku.State.SOLVED ? Color.rgb(187, 187, 187) : Color.rgb(255, 255, 255));

        // 2) time
        String time = null;
        long timeMillis = sudoku.getTimePlayed();
        // A play time of 0 means the puzzle has not been played, so the time view is hidden.
        if (timeMillis != 0) {
            time = gameTimeFormatter.format(timeMillis);
        }
        metaInfo.timeView.setVisibility(time == null ? View.GONE : View.VISIBLE);
        metaInfo.timeView.setText(time);
        metaInfo.timeView.setTextColor(state == Sudoku.State.SOLVED ? Color.rgb(187, 187, 187) : Color.rgb(255, 255, 255));

        // 3) details - note: only three detail lines are available in this layout
        TextView nextTextView = metaInfo.getFirstTextView();

        // 3a) last played
        timeMillis = sudoku.getLastPlayed();
        if (timeMillis != 0) {
            String lastPlayed = activity.getString(R.string.sudoku_last_played_at, Helper.getDateAndTimeForHumans(activity, timeMillis));
            if (lastPlayed != null) {
                nextTextView.setText(lastPlayed);
                nextTextView.setVisibility(View.VISIBLE);
                nextTextView.setTextColor(state == Sudoku.State.SOLVED ? Color.rgb(187, 187, 187) : Color.rgb(255, 255, 255));
                nextTextView = metaInfo.getNextTextView();
            }
        }
        // 3b) created
        timeMillis = sudoku.getCreated();
        if (timeMillis != 0) {
            String created = activity.getString(R.string.sudoku_created_at, Helper.getDateAndTimeForHumans(activity, timeMillis));
            if (created != null) {
                nextTextView.setText(created);
                nextTextView.setVisibility(View.VISIBLE);
                nextTextView.setTextColor(state == Sudoku.State.SOLVED ? Color.rgb(187, 187, 187) : Color.rgb(255, 255, 255));
                nextTextView = metaInfo.getNextTextView();
            }
        }
        // 3c) note
        String note = sudoku.getNote();
        // Notes that are null or only whitespace take no slot.
        if (note != null && !note.trim().equals("")) {
            nextTextView.setText(note);
            nextTextView.setVisibility(View.VISIBLE);
            nextTextView.setTextColor(state == Sudoku.State.SOLVED ? Color.rgb(187, 187, 187) : Color.rgb(255, 255, 255));
            nextTextView = metaInfo.getNextTextView();
        }
        // 3d) hide the remaining TextViews (if any)
        while (nextTextView != null) {
            nextTextView.setVisibility(View.GONE);
            nextTextView = metaInfo.getNextTextView();
        }

        // 4) board
        metaInfo.boardView.initialize(stateManager, sudoku);

        metaInfo.dataLoaded = true;
    }

    /* (non-Javadoc)
     * @see android.widget.CursorTreeAdapter#getChildrenCursor(android.database.Cursor)
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        long id = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
        // Each group's children are the sudokus of that folder that pass sudokuFilter. The cursor
        // is handed to the activity to manage.
        sudokuCursor = db.getSudokuList(id, sudokuFilter);
        activity.startManagingCursor(sudokuCursor);
        return sudokuCursor;
    }

    private void removeOverlay() {
        // INVISIBLE rather than GONE keeps the overlay attached to its window, so it can be shown
        // again just by changing visibility.
        if (overlayText.getVisibility() == View.VISIBLE) {
            overlayText.setVisibility(View.INVISIBLE);
        }
    }

    public void onScrollStateChanged(AbsListView listView, int state) {
        switch (state) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            isScrolling = false;

            // Cancels a pending delayed hide and hides the overlay right away once scrolling
            // stops.
            handler.removeCallbacks(overlayRemover);
            handler.post(overlayRemover);

            // populate the child views that were skipped while scrolling
            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                MetaInfo metaInfo = (MetaInfo) view.getTag();
                // Group rows are skipped. Only child rows that still show a placeholder are
                // populated.
                if (!metaInfo.dataLoaded && !metaInfo.isGroupView) {
                    populateChildView(view);
                }
            }
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        case OnScrollListener.SCROLL_STATE_FLING:
            isScrolling = true;
            break;
        }
    }

    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount != 0) {
            // Only the topmost visible row decides the overlay number. A folder row at the top
            // leaves the overlay unchanged.
            View theView = listView.getChildAt(0);
            if (theView != null) {
                MetaInfo metaInfo = (MetaInfo) theView.getTag();
                if (!metaInfo.isGroupView) {
                    long id = (metaInfo.id / OVERLAY_INCREMENT) * OVERLAY_INCREMENT;
                    // When the bucket changes, the overlay is shown and hidden again two seconds
                    // later. Staying in the same bucket does not extend that timer.
                    if (id != lastID) {
                        overlayText.setText("" + id);
                        overlayText.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(overlayRemover);
                        handler.postDelayed(overlayRemover, 2000);
                    }
                    lastID = id;
                }
            }
        }
    }

    /**
     * Requeries both cursors so the list reflects database changes. The flags decide whether
     * cached FolderInfo and Sudoku objects are dropped and so reloaded on the next bind.
     */
    void updateList(boolean flushFolderCache, boolean flushSudokuCache) {
        Logger.v(loggerTag, "updateList() called");
        // re-query the cursor to get the data
        if (folderCursor != null) {
            folderCursor.requery();
            if (flushFolderCache) {
                folderInfos.clear();
            }
        }

        if (sudokuCursor != null) {
            sudokuCursor.requery();
            if (flushSudokuCache) {
                sudokus.clear();
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a hide that is already posted.
     */
    private final class OverlayRemover implements Runnable {
        public void run() {
            removeOverlay();
        }
    }

    /**
     * State kept on each row view's tag. id is -1 until the row is bound, dataLoaded shows whether
     * real content is displayed, and isGroupView separates folder rows from sudoku rows.
     */
    private class MetaInfo {
        boolean dataLoaded;
        public long id;
        boolean isGroupView;

        private MetaInfo(boolean dataLoaded) {
            this.dataLoaded = dataLoaded;
            this.id = -1;
            this.isGroupView = true;
        }
    }

    public class GroupView_MetaInfo extends MetaInfo {
        TextView nameView;
        TextView detailView;

        private GroupView_MetaInfo(TextView nameView, TextView detailView) {
            super(false);
            this.nameView = nameView;
            this.detailView = detailView;
            id = -1;
            isGroupView = true;
        }
    }

    public class ChildView_MetaInfo extends MetaInfo {
        TextView stateView;
        TextView timeView;
        TextView[] textViews;
        SudokuBoard boardView;

        private ChildView_MetaInfo(TextView stateView, TextView timeView, TextView[] textViews, SudokuBoard boardView) {
            super(false);
            this.stateView = stateView;
            this.timeView = timeView;
            this.textViews = textViews;
            this.boardView = boardView;
            isGroupView = false;
        }

        /**
         * Position of the iteration over textViews. It is shared per view, so getFirstTextView
         * restarts it and two iterations over the same view must not interleave.
         */
        private int counter;

        private TextView getFirstTextView() {
            counter = 0;
            return getNextTextView();
        }

        private TextView getNextTextView() {
            // Returns null after the third slot. That null is what ends the loops in bindChildView
            // and populateChildView.
            return counter < textViews.length ? textViews[counter++] : null;
        }
    }
}
