/*
 * Shows folders and the sudokus inside them in an expandable list, fed by cursors whose URIs
 * SudokuProvider builds from the current state, level and type filters, the show-empty-folders
 * flag and the sort order. Id -1 serves the folder list, and every other id carries a "folderId"
 * argument and serves that folder's sudokus. loaderArgs records each id with its arguments so they
 * can be saved with the instance state and then reused or rebuilt in setupAdapter. List clicks,
 * popup menus and the options menu open dialog fragments that are given instanceId. EventBus
 * events carrying a matching instance id are handled only between y() and z(); each handler
 * changes data through FolderManager, refreshes the adapter, shows a Snackbar and requests a cloud
 * sync where it succeeds.
 */
package com.onegravity.sudoku.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.s;
import android.support.v4.app.t;
import android.support.v4.content.e;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import com.soltevik.core.dialog.CreateFolderDialog;
import com.soltevik.core.dialog.DeleteFolderDialog;
import com.soltevik.core.dialog.DeleteSudokuDialog;
import com.soltevik.core.dialog.DifficultyPickerDialog;
import com.soltevik.core.dialog.EditNoteDialog;
import com.soltevik.core.dialog.FolderPickerDialog;
import com.soltevik.core.dialog.RenameFolderDialog;
import com.soltevik.core.dialog.ResetFolderDialog;
import com.puzzle.core.event.CreateFolderEvent;
import com.puzzle.core.event.DeleteFolderEvent;
import com.puzzle.core.event.DeleteSudokuEvent;
import com.puzzle.core.event.EditNoteEvent;
import com.puzzle.core.event.FilterChangedEvent;
import com.puzzle.core.event.FolderPickedEvent;
import com.puzzle.core.event.GenerateSudokuEvent;
import com.puzzle.core.event.RenameFolderEvent;
import com.puzzle.core.event.ResetFolderEvent;
import com.puzzle.core.folder.Folder;
import com.puzzle.core.folder.FolderManager;
import com.puzzle.core.model.Sudoku;
import com.puzzle.core.state.AccessMode;
import com.soltevik.core.state.StateNotifier;
import com.puzzle.core.util.IoUtils;
import com.puzzle.core.util.LevelFilter;
import com.puzzle.core.util.StateFilter;
import com.puzzle.core.util.SudokuGeneratorTask;
import com.puzzle.core.util.TypeFilter;
import com.onegravity.sudoku.cloudsync.sync.CloudSyncManager;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.manage.filter.SudokuFilterActivity;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.Settings;
import com.onegravity.sudoku10k.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the callback object handed to the t() calls in setupAdapter and as the list's
 * child-click listener, so its a(...) overloads receive the cursors that populateAdapter pushes
 * into the adapter.
 */
public class SudokuManageFragment extends s implements t.a, ExpandableListView.OnChildClickListener {

    /**
     * Used as a prefix so the public extra keys below carry this package's name rather than bare
     * words.
     */
    private static final String packageName = SudokuManageFragment.class.getPackage().getName();

    /**
     * Extras keys under which a(MenuItem) passes the four Setting objects to SudokuFilterActivity.
     */
    public static final String filterStateKey = packageName + "_sudoku_filter_state";
    public static final String filterLevelKey = packageName + "_sudoku_filter_level";
    public static final String filterTypeKey = packageName + "_sudoku_filter_type";
    public static final String showEmptyFoldersKey = packageName + "_show_empty_folders_setting";

    private ViewGroup rootView;

    private FolderAdapter adapter;

    /**
     * Read from the fragment arguments in a(Bundle); the filters and flags below are derived from
     * them again on every setupAdapter call.
     */
    private Setting filterState;
    private Setting filterLevel;
    private Setting filterType;
    private Setting showEmptyFolders;

    /**
     * Rebuilt from the settings in setupAdapter; their getQuery() strings become the first three
     * path segments of every URI built in a(int, Bundle).
     */
    private StateFilter stateFilter;
    private LevelFilter levelFilter;
    private TypeFilter typeFilter;
    private boolean showEmptyFoldersFlag;

    /**
     * Created once in a(Bundle) with AccessMode.READ and handed to every FolderAdapter this
     * fragment builds.
     */
    private StateNotifier lockMode;

    /**
     * descSortOrder is also written to the instance state, but setupAdapter overwrites it from
     * sortOrderSetting, so the setting is what finally decides the order.
     */
    private Setting sortOrderSetting;
    private boolean descSortOrder;

    /** All folder related actions are handled by the FolderManager. */
    private FolderManager folderManager;

    // task started by a GenerateSudokuEvent
    private SudokuGeneratorTask backgroundTask;

    // our instance ID, required to make sure that the callbacks are for us but not for another instance of this class
    private long instanceId = Math.round(Math.random() * Long.MAX_VALUE);

    // keeps track if the groups of the adapter are expanded or collapsed
    private ArrayList<Integer> expandedGroups;

    // Map of all loader args so we recreate the loaders correctly after an orientation change
    private TreeMap<Integer, Bundle> loaderArgs;

    /**
     * The settings travel as Serializable arguments; the keys written here, including the singular
     * "showEmptyFolder", must match the ones a(Bundle) reads back with getSerializable.
     */
    public static SudokuManageFragment newInstance(Setting filterState, Setting filterLevel, Setting filterType,
                                                   Setting showEmptyFolder, Setting sortOrderSetting) {
        SudokuManageFragment fragment = new SudokuManageFragment();
        Bundle args = new Bundle();
        args.putSerializable("sudokuFilterState", filterState);
        args.putSerializable("sudokuFilterLevel", filterLevel);
        args.putSerializable("sudokuFilterType", filterType);
        args.putSerializable("showEmptyFolder", showEmptyFolder);
        args.putSerializable("sortOrderSetting", sortOrderSetting);
        fragment.f(args);
        return fragment;
    }

    @Override
    public final synchronized e<Cursor> a(int id, Bundle args) {
        android.support.v4.content.d loader = null;

        loaderArgs.put(id, args);
        if (id == -1) {
            // Uri.encode also escapes "/", so each filter query stays a single path segment; the
            // fourth segment is the literal "true" or "false" of showEmptyFoldersFlag.
            Uri sudokuFolderUri = SudokuProvider.getFolderUri(
                    Uri.encode(stateFilter.getQuery()) + "/" +
                            Uri.encode(levelFilter.getQuery()) + "/" +
                            Uri.encode(typeFilter.getQuery()) + "/" +
                            new Boolean(showEmptyFoldersFlag).toString());
            // Only the folder URI gets a sort argument, so a change of descSortOrder takes effect
            // only when this is built again, which is why the sort menu item calls
            // setupAdapter(true).
            loader = new android.support.v4.content.d(k(), sudokuFolderUri, descSortOrder ? "descending" : "ascending");
        } else if (args != null) {
            long folderId = args.getLong("folderId");
            Uri sudokuByFolderUri = SudokuProvider.getSudokuUri(
                    Uri.encode(stateFilter.getQuery()) + "/" +
                            Uri.encode(levelFilter.getQuery()) + "/" +
                            Uri.encode(typeFilter.getQuery()) + "/" +
                            folderId);
            // Sudokus inside one folder get no sort argument, unlike the folder list.
            loader = new android.support.v4.content.d(k(), sudokuByFolderUri, null);
        }

        return loader;
    }

    @Override
    public final void a(e loader, Object cursor) {
        populateAdapter(loader, (Cursor) cursor);
    }

    @Override
    public final synchronized void a(e loader) {
        loaderArgs.remove(Integer.valueOf(loader.i()));
    }

    /**
     * Routes the cursor by the id read from loader.i(): -1 replaces the adapter's folder cursor,
     * any other id becomes the child cursor of that id. Null or closed cursors, and calls before
     * an adapter exists, are ignored.
     */
    private synchronized void populateAdapter(e<Cursor> loader, Cursor data) {
        //First, we need to check to see if the cursor is viable and the adapter is present
        if (adapter != null && data != null && !data.isClosed()) {

            int id = loader.i();
            if (id == -1) {
                // A null value in loaderArgs marks the folder entry, matching how a(Bundle) and
                // e(Bundle) store it.
                loaderArgs.put(id, null);

                adapter.setFolderCursor(data); //swap out the cursor

                ExpandableListView listView = (ExpandableListView) b();
                // Positions captured in z() are expanded again once the new folder cursor is in
                // place; if one no longer fits and expandGroup throws, the saved list is dropped
                // and the loop stops, while groups already expanded stay open.
                if (expandedGroups != null) {
                    for (Integer groupPos : expandedGroups) {
                        try {
                            listView.expandGroup(groupPos);
                        } catch (Exception e) {
                            // the stored group positions can be invalid
                            // fall back to no groups expanded ...
                            expandedGroups = null;
                            break;
                        }
                    }
                }
            } else {
                // Keeps an id that arrives without a recorded entry in loaderArgs so it is still
                // saved by e(Bundle), without overwriting arguments already stored for it.
                if (!loaderArgs.containsKey(id)) {
                    loaderArgs.put(id, null);
                }
                adapter.setSudokuCursor(id, data);
            }
        }
    }

    /**
     * Does nothing until setupAdapter has created an adapter; both flags are passed through
     * unchanged to FolderAdapter.update.
     */
    private void updateAdapter(boolean refresh, boolean reset) {
        if (adapter != null) {
            adapter.update(refresh, reset);
        }
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        lockMode = new StateNotifier(AccessMode.READ, false);

        folderManager = new FolderManager();

        // filters
        Bundle args = i();
        filterState = (Setting) args.getSerializable("sudokuFilterState");
        filterLevel = (Setting) args.getSerializable("sudokuFilterLevel");
        filterType = (Setting) args.getSerializable("sudokuFilterType");
        showEmptyFolders = (Setting) args.getSerializable("showEmptyFolder");
        sortOrderSetting = (Setting) args.getSerializable("sortOrderSetting");

        r();

        if (savedInstanceState != null) {
            descSortOrder = savedInstanceState.getBoolean("mDescSortOrder");
            // the open dialogs carry the old instance id, so it must survive recreation
            instanceId = savedInstanceState.getLong("mInstanceId", instanceId);
            expandedGroups = savedInstanceState.getIntegerArrayList("ExpandedGroups");

            // read the state of the loaders from the bundle
            loaderArgs = new TreeMap<>();
            ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList("mLoaderIds");
            for (int id : ids) {
                Bundle data = (Bundle) savedInstanceState.getParcelable("mLoaderIds" + id);
                loaderArgs.put(id, data);
            }
        }

        // Happens on a fresh start, when no saved state exists.
        if (loaderArgs == null) {
            // all loader IDs including their loader arguments, null in case of the folder loader
            loaderArgs = new TreeMap<>();
        }
    }

    @Override
    public final void e(Bundle outState) {
        super.e(outState);

        outState.putBoolean("mDescSortOrder", descSortOrder);
        outState.putLong("mInstanceId", instanceId);
        // Holds the positions captured in the last z() call and may be null if none have been
        // captured yet.
        outState.putIntegerArrayList("ExpandedGroups", expandedGroups);

        // store all loader ids with their arguments
        Map<Integer, Bundle> loaderIdsCopy = new HashMap<>(loaderArgs);
        ArrayList<Integer> keys = new ArrayList<>();
        for (int key : loaderIdsCopy.keySet()) {
            keys.add(key);
        }
        outState.putIntegerArrayList("mLoaderIds", keys);
        for (int key : keys) {
            Parcelable value = loaderIdsCopy.get(key);
            outState.putParcelable("mLoaderIds" + key, value);
        }
    }

    @Override
    public final View a(LayoutInflater inflater, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView, which the lifecycle methods pass to IoUtils and
        // to which every Snackbar in this class is attached.
        rootView = (ViewGroup) inflater.inflate(R.layout.sudoku_manage_list, null);

        IoUtils.setupView(rootView, false);

        return rootView;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        s();
    }

    @Override
    public final void y() {
        super.y();

        EventBus.getDefault().register(this);
        setupAdapter(false);

        IoUtils.resumeView(rootView);
    }

    @Override
    public final void z() {
        super.z();

        EventBus.getDefault().unregister(this);

        IoUtils.pauseView(rootView);

        ExpandableListView listView = (ExpandableListView) b();
        if (listView != null && adapter != null) {
            int groupCount = adapter.getGroupCount();
            expandedGroups = new ArrayList<>();
            for (int i = 0; i < groupCount; i++) {
                if (listView.isGroupExpanded(i)) {
                    expandedGroups.add(i);
                }
            }
        }
    }

    @Override
    public final void f() {
        super.f();

        if (backgroundTask != null) {
            try {
                backgroundTask.stop();
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    @Override
    public final void A() {
        super.A();

        IoUtils.destroyView(rootView);
    }

    /**
     * Re-reads filters and flags from the settings, builds a new adapter when reset is set or none
     * exists, then either reuses or rebuilds every recorded loader and finally asks the adapter to
     * refresh. Both y() and the sort and filter actions go through here, the latter with reset set
     * to true.
     */
    private void setupAdapter(boolean reset) {
        stateFilter = new StateFilter(filterState);
        levelFilter = new LevelFilter(filterLevel);
        typeFilter = new TypeFilter(filterType);
        showEmptyFoldersFlag = Settings.getBoolean(showEmptyFolders);
        descSortOrder = Settings.getBoolean(sortOrderSetting);

        if (reset && adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
        if (adapter == null) {
            adapter = new FolderAdapter(this, lockMode, stateFilter, levelFilter, typeFilter);
        }

        ExpandableListView listView = (ExpandableListView) b();
        listView.setAdapter(adapter);

        // do we have to reload all loaders?
        Cursor cursor = adapter.cursorHolder.getCursor();
        // Rebuilding is needed unless reset is false and the adapter's folder cursor is open:
        // reset=true always rebuilds, reset=false with a null or closed cursor rebuilds,
        // reset=false with an open cursor reuses.
        boolean recreate = !(!reset && cursor != null && !cursor.isClosed());

        // recreate all loaders
        Map<Integer, Bundle> loaderIdsCopy = new HashMap<>(loaderArgs);
        t loaderManager = t();
        if (recreate) {
            // new loader: all groups both expanded and collapsed have to be lazy loaded again
            if (expandedGroups != null) {
                // Positions belong to the old folder cursor, so they are dropped rather than
                // applied to a list whose groups may differ.
                expandedGroups.clear();
            }
            // Emptied so only ids passing again through a(int, Bundle) or populateAdapter are
            // recorded afterwards.
            loaderArgs.clear();

            for (int id : loaderIdsCopy.keySet()) {
                loaderManager.a(id);
            }
            loaderManager.a(this);
        } else {
            // reuse the existing loaders with their arguments
            for (int id : loaderIdsCopy.keySet()) {
                // Each recorded id is handed back with the arguments saved for it, null for the
                // folder entry.
                loaderManager.a(id, loaderIdsCopy.get(id), this);
            }
        }

        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnChildClickListener(this);

        // Runs on both paths, after the listeners are attached, with both refresh and reset set.
        updateAdapter(true, true);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        playSudoku(id);
        return true;
    }

    private void playSudoku(long id) {
        // The sudoku id goes in as EXTRA_SUDOKU_ID; the same method serves the child click and the
        // play item of the sudoku popup menu.
        Intent intent = new Intent(k(), SudokuPlayActivity.class);
        intent.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, id);
        a(intent);
    }

    /**
     * Turns a long press on a flat list position into a popup menu: folder rows get the folder
     * menu, sudoku rows the sudoku menu, and the chosen item goes to handleContextItem with the
     * folder or sudoku id captured here. Returning true consumes the long press.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ExpandableListView lv = (ExpandableListView) b();

            // find the group the child belongs to
            long packedPosition = lv.getExpandableListPosition(position);
            // For a group row getPackedPositionChild yields -1, which is harmless because the
            // child id is then not read.
            final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            final int childPos = ExpandableListView.getPackedPositionChild(packedPosition);

            final long itemId;
            boolean isGroup = ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
            itemId = isGroup
                    ? adapter.getGroupId(groupPosition)
                    : adapter.getChildId(groupPosition, childPos);

            PopupMenu popupMenu = new PopupMenu(k(), view);
            Menu menu = popupMenu.getMenu();

            int itemType = ExpandableListView.getPackedPositionType(packedPosition);
            isGroup = itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
            boolean isChild = itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD;

            if (isGroup) {
                // The folder id comes from the "_id" column of the cursor the adapter returns for
                // this group, and FolderManager is asked whether that folder is built in.
                Cursor folders = adapter.getFolderCursor(ExpandableListView.getPackedPositionGroup(packedPosition));
                k().getMenuInflater().inflate(R.menu.context_menu_folder, menu);

                int idIndex = folders.getColumnIndex("_id");
                long folderId = folders.getLong(idIndex);
                Folder folder = folderManager.getFolder(folderId);
                // Built-in folders lose the delete, create-empty and generate entries; when no
                // folder is found the full menu stays.
                if (folder != null && folder.isBuiltIn()) {  // can't delete builtin folders
                    menu.removeItem(R.id.context_item_delete_folder);
                    menu.removeItem(R.id.context_item_create_empty_sudoku);
                    menu.removeItem(R.id.context_item_generate_sudoku);
                }
            } else if (isChild) {
                // Rows that are neither group nor child leave the menu empty, but the popup is
                // still shown.
                k().getMenuInflater().inflate(R.menu.context_menu_sudoku, menu);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return handleContextItem(item, itemId);
                }
            });
            popupMenu.show();

            return true;
        }
    };

    @Override
    public final boolean a(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_create_folder) {
            showDialogFragment(id, CreateFolderDialog.newInstance(instanceId));
        } else if (id == R.id.menu_item_create_empty_sudoku) {
            showDialogFragment(id, FolderPickerDialog.newInstance(instanceId, 0L, 2, descSortOrder));
        } else if (id == R.id.menu_item_generate_sudoku) {
            showDialogFragment(id, FolderPickerDialog.newInstance(instanceId, 0L, 1, descSortOrder));
        } else if (id == R.id.menu_item_sort_order) {
            // The setting must be written before setupAdapter, because setupAdapter reloads
            // descSortOrder from sortOrderSetting and would otherwise undo the toggle; reset=true
            // rebuilds the folder entry with the new order.
            descSortOrder = !descSortOrder;
            Settings.setBoolean(sortOrderSetting, descSortOrder, true);
            setupAdapter(true);
        } else if (id == R.id.menu_item_filter) {
            Intent intent = new Intent(k(), SudokuFilterActivity.class)
                    .putExtra(filterStateKey, filterState)
                    .putExtra(filterLevelKey, filterLevel)
                    .putExtra(filterTypeKey, filterType)
                    .putExtra(showEmptyFoldersKey, showEmptyFolders);
            // Request code 5 is what a(int, int, Intent) checks before reloading with the new
            // filters.
            startActivityForResult(intent, 5);

            IoUtils.applyActivityTransition(k());
        }

        return true;
    }

    @Override
    public final boolean b(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        long id = info.id;

        return handleContextItem(item, id);
    }

    /**
     * The id is a folder id for folder items and a sudoku id for sudoku items, matching the menu
     * that was inflated for the row. Every dialog gets instanceId so its resulting event passes
     * the handlers' check; unknown items return false. Move and copy pass actions 3 and 4, which
     * the FolderPickedEvent handler treats as move and copy.
     */
    private boolean handleContextItem(MenuItem item, long id) {
        boolean handled = false;

        int resId = item.getItemId();
        if (resId == R.id.context_item_rename_folder) {
            showDialogFragment(resId, RenameFolderDialog.newInstance(instanceId, folderManager, id));
            handled = true;
        } else if (resId == R.id.context_item_delete_folder) {
            showDialogFragment(resId, DeleteFolderDialog.newInstance(instanceId, folderManager, id));
            handled = true;
        } else if (resId == R.id.context_item_create_empty_sudoku) {
            createEmptySudoku(id);
            handled = true;
        } else if (resId == R.id.context_item_generate_sudoku) {
            showDialogFragment(resId, DifficultyPickerDialog.newInstance(instanceId, id));
            handled = true;
        } else if (resId == R.id.context_item_reset_folder) {
            showDialogFragment(resId, ResetFolderDialog.newInstance(instanceId, folderManager, id));
            handled = true;
        } else if (resId == R.id.context_item_play_sudoku) {
            playSudoku(id);
            handled = true;
        } else if (resId == R.id.context_item_edit_sudoku) {
            Intent intent = new Intent(k(), SudokuEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, id);
            a(intent);
            handled = true;
        } else if (resId == R.id.context_item_delete_sudoku) {
            showDialogFragment(resId, DeleteSudokuDialog.newInstance(instanceId, id));
            handled = true;
        } else if (resId == R.id.context_item_move_2_folder) {
            showDialogFragment(resId, FolderPickerDialog.newInstance(instanceId, id, 3, descSortOrder));
            handled = true;
        } else if (resId == R.id.context_item_copy_2_folder) {
            showDialogFragment(resId, FolderPickerDialog.newInstance(instanceId, id, 4, descSortOrder));
            handled = true;
        } else if (resId == R.id.context_item_edit_note) {
            showDialogFragment(resId, EditNoteDialog.newInstance(instanceId, folderManager, id));
            handled = true;
        }

        return handled;
    }

    private void showDialogFragment(int id, android.support.v4.app.h dialog) {
        // The tag is derived from the menu id, so repeated requests for the same action share one
        // tag; the dialog is only handed over when fm.a(tag) returns null. The generate step after
        // a folder pick reuses R.id.context_item_generate_sudoku and thus the same tag as the
        // context-menu path.
        String fragmentId = "FRAGMENT" + id;
        android.support.v4.app.l fm = m();
        if (fm.a(fragmentId) == null) {
            dialog.a(fm.a(), fragmentId);
        }
    }

    @Override
    public final void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // filter activity has been finished, reload the adapter
                setupAdapter(true);
                FilterChangedEvent.post();
                break;
        }
    }

    //------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FolderPickedEvent event) {
        // Events from dialogs of another instance of this fragment are skipped by comparing
        // instance ids; each handler below repeats this check.
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long sudokuId;
        long folderId;

        switch (event.getAction()) {
            // Moves the sudoku and stamps the change with NtpClock.now(); a missing folder or a
            // failed move both fall through to the failure Snackbar, while success returns early
            // after refreshing and requesting a sync.
            case 3:
                folderId = event.getFolderId();
                sudokuId = event.getSudokuId();

                Folder folder = folderManager.getFolder(folderId);
                if (folder != null) {
                    String folderName = folder.getName();
                    if (folderManager.moveSudoku(sudokuId, folderId, NtpClock.now())) {
                        String message = a(R.string.toast_sudoku_moved, new Object[]{folderName});
                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                        updateAdapter(true, true);
                        CloudSyncManager.requestSync();
                        return;
                    }
                }
                Snackbar.make(rootView, R.string.toast_sudoku_not_moved, Snackbar.LENGTH_LONG).show();
                break;

            // A generate request continues with a difficulty picker for the chosen folder, whose
            // result arrives as a GenerateSudokuEvent.
            case 1:
                showDialogFragment(R.id.context_item_generate_sudoku, DifficultyPickerDialog.newInstance(instanceId, event.getFolderId()));
                break;

            case 2:
                createEmptySudoku(event.getFolderId());
                break;

            // Copies by building a new Sudoku from the puzzle, solution, note, type, state, title
            // and rating of the source; other fields take the Builder's defaults. An addSudoku
            // result of 0 or more counts as success, and a missing source sudoku falls through to
            // the failure Snackbar. Actions other than 1 to 4 do nothing.
            case 4:
                folderId = event.getFolderId();
                sudokuId = event.getSudokuId();
                String folderName = folderManager.getFolder(folderId).getName();

                Sudoku sudoku = folderManager.getSudoku(sudokuId);
                if (sudoku != null) {
                    Sudoku copy = new Sudoku.Builder()
                            .puzzle(sudoku.getPuzzle())
                            .solution(sudoku.getSolution())
                            .note(sudoku.getNote())
                            .type(sudoku.getType())
                            .state(sudoku.getState())
                            .title(sudoku.getTitle())
                            .rating(sudoku.getRating())
                            .build();
                    if (folderManager.addSudoku(folderId, copy) >= 0) {
                        String message = a(R.string.toast_sudoku_copied, new Object[]{folderName});
                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                        updateAdapter(true, true);
                        CloudSyncManager.requestSync();
                        return;
                    }
                }
                Snackbar.make(rootView, a(R.string.toast_sudoku_not_copied), Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GenerateSudokuEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long folderId = event.getFolderId();
        // Each event replaces the stored task, so only the latest one is stopped by f(); the
        // listener refreshes without reset and requests a sync when the task finishes.
        backgroundTask = new SudokuGeneratorTask(
                k(), folderId, event.getDifficulty(), folderManager,
                new SudokuGeneratorTask.Listener() {
                    @Override
                    public void onFinished() {
                        updateAdapter(true, false);
                        CloudSyncManager.requestSync();
                    }
                });
        backgroundTask.execute();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateFolderEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        String folderName = event.getName();
        // A fresh UUID and an NtpClock timestamp are passed with the name; a null folder counts as
        // failure.
        String uuid = IoUtils.createUuid();
        long timestamp = NtpClock.now();
        Folder folder =
                folderManager.createFolder(uuid, timestamp, folderName, false, false, Sudoku.State.NORMAL, Sudoku.Type.UNKNOWN);
        if (folder != null) {
            // The only success path that refreshes with both flags false.
            updateAdapter(false, false);
            String message = a(R.string.toast_folder_created, new Object[]{folderName});
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            CloudSyncManager.requestSync();
        } else {
            String message = a(R.string.toast_folder_not_created, new Object[]{folderName});
            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFolderEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long folderId = event.getFolderId();
        // The name comes from the event rather than from FolderManager, so it is still available
        // for the message after the folder is deleted.
        String folderName = event.getFolderName();
        if (folderManager.deleteFolder(folderId)) {
            updateAdapter(true, true);
            String message = a(R.string.toast_folder_deleted, new Object[]{folderName});
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            CloudSyncManager.requestSync();
        } else {
            String message = a(R.string.toast_folder_not_deleted, new Object[]{folderName});
            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteSudokuEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long sudokuId = event.getSudokuId();
        // Deletion is stamped with NtpClock.now(), like move; the Snackbar text does not name the
        // sudoku.
        if (folderManager.deleteSudoku(sudokuId, NtpClock.now())) {
            updateAdapter(true, true);
            Snackbar.make(rootView, R.string.toast_sudoku_deleted, Snackbar.LENGTH_SHORT).show();
            CloudSyncManager.requestSync();
        } else {
            Snackbar.make(rootView, R.string.toast_sudoku_not_deleted, Snackbar.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditNoteEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long sudokuId = event.getSudokuId();
        String note = event.getNote();

        // An unknown sudoku id is ignored without any message; on success no Snackbar is shown
        // either, only a refresh with reset and a sync.
        Sudoku sudoku = folderManager.getSudoku(sudokuId);
        if (sudoku != null) {
            sudoku.setNote(note);
            folderManager.updateSudoku(sudoku, false);

            updateAdapter(false, true);

            CloudSyncManager.requestSync();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ResetFolderEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        // A local task that shadows the field, so f() does not stop it. It shows a non-cancelable
        // spinner dialog, runs resetFolder off the main thread and refreshes on success;
        // dismissing the dialog is wrapped so an exception there cannot break the result handling.
        AsyncTask<Void, Void, Boolean> backgroundTask = new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(k());
                progressDialog.setTitle(R.string.dialog_reset_folder_progress_title);
                progressDialog.setMessage(a(R.string.dialog_reset_folder_progress_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                long folderId = event.getFolderId();
                return folderManager.resetFolder(folderId);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    updateAdapter(true, true);
                    Snackbar.make(rootView, R.string.toast_folder_reset, Snackbar.LENGTH_SHORT).show();
                    CloudSyncManager.requestSync();
                } else {
                    Snackbar.make(rootView, R.string.toast_folder_not_reset, Snackbar.LENGTH_SHORT).show();
                }

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignore
                }
            }
        };
        backgroundTask.execute();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RenameFolderEvent event) {
        if (event.getInstanceId() != instanceId) {
            // not our event
            return;
        }

        long folderId = event.getFolderId();
        String folderName = event.getName();

        // The name is set on the folder object before updateFolder; if the folder is missing or
        // the update fails, the failure Snackbar still shows the requested name.
        Folder folder = folderManager.getFolder(folderId);
        if (folder != null) {
            folder.setName(folderName);
            if (folderManager.updateFolder(folder, true)) {
                updateAdapter(true, false);
                String message = a(R.string.toast_folder_renamed, new Object[]{folderName});
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                CloudSyncManager.requestSync();
                return;
            }
        }
        String message = a(R.string.toast_folder_not_renamed, new Object[]{folderName});
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Creates a sudoku that holds only type UNKNOWN and state NORMAL; shared by the context-menu
     * item and by action 2 of the folder picker. An addSudoku result of 0 or more counts as
     * success and refreshes without reset.
     */
    private void createEmptySudoku(long folderId) {
        Sudoku sudoku = new Sudoku.Builder()
                .type(Sudoku.Type.UNKNOWN)
                .state(Sudoku.State.NORMAL)
                .build();

        if (folderManager.addSudoku(folderId, sudoku) >= 0) {
            updateAdapter(true, false);
            Snackbar.make(rootView, R.string.toast_sudoku_created, Snackbar.LENGTH_SHORT).show();
            CloudSyncManager.requestSync();
        } else {
            Snackbar.make(rootView, R.string.toast_sudoku_not_created, Snackbar.LENGTH_LONG).show();
        }
    }

}
