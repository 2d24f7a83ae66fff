/*
 * Wraps a GameState and tells every registered StateListener about changes to it. Most setters
 * compare the new value with the stored one and only store it and notify when it differs. The
 * timer, cell value, selected number and candidate setters always store and notify. The error
 * check level, refresh, cursor and view attach methods only notify, without touching the state.
 * Listeners are called synchronously in the order they were added, and the state can start fresh
 * or from a saved Bundle.
 */
package com.soltevik.core.state;

import android.os.Bundle;
import android.view.View;

import com.onegravity.sudoku.game.input.InputMode;
import com.soltevik.core.board.Cell;
import com.soltevik.core.model.Note;
import com.soltevik.core.value.CellValue;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

public final class StateNotifier
{
    /**
     * Listeners are not deduplicated: adding one twice makes it hear each change twice, and remove
     * drops only one copy. The Vector iterators are fail-fast, so a listener that adds or removes
     * listeners during a callback causes a ConcurrentModificationException.
     */
    private transient Vector<StateListener> listeners;
    private GameState state;

    public StateNotifier( PlayMode mode, boolean useAutoNotes )
    {
        listeners = new Vector<>();
        state     = new GameState( mode, useAutoNotes );
    }

    /**
     * Builds the state from a saved Bundle instead of from a play mode. The auto-notes flag comes
     * from the caller in both constructors.
     */
    public StateNotifier( Bundle savedInstanceState, boolean useAutoNotes )
    {
        listeners = new Vector<>();
        state = new GameState( savedInstanceState, useAutoNotes );
    }

    public final void saveState( Bundle bundle )
    {
        state.saveState( bundle );
    }

    public final GameState getState()
    {
        return state;
    }

    public final void addListener( StateListener listener )
    {
        listeners.add( listener );
    }

    public final void removeListener( StateListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * onSuspend is sent only while resumed, but the resumed flag stays set. Each call made while
     * resumed therefore notifies again, and only stop clears the flag.
     */
    public final void suspend()
    {
        if ( state.isResumed() )
        {
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onSuspend();
            }
        }
    }

    public final void resume()
    {
        if ( !state.isResumed() )
        {
            // The flag is set before any listener runs, so a listener that reads the state already
            // sees it as resumed.
            state.setResumed( true );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onResume();
            }
        }
    }

    public final void stop()
    {
        // A second stop without a resume in between does nothing, because the flag is already
        // false.
        if ( state.isResumed() )
        {
            state.setResumed( false );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onStop();
            }
        }
    }

    public final void enableHints()
    {
        // Enabling hints when they are already enabled sends nothing. The flag changes before the
        // listeners are called.
        if ( !state.isHintsEnabled() )
        {
            state.setHintsEnabled( true );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onHintsEnabled();
            }
        }
    }

    public final void disableHints()
    {
        if ( state.isHintsEnabled() )
        {
            state.setHintsEnabled( false );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onHintsDisabled();
            }
        }
    }

    public final void setMode( PlayMode mode )
    {
        if ( mode != state.getMode() )
        {
            state.setMode( mode );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onModeChanged( mode );
            }
        }
    }

    public final void setAutoNotes( boolean useAutoNotes )
    {
        if ( useAutoNotes != state.isAutoNotes() )
        {
            state.setAutoNotes( useAutoNotes );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onAutoNotesChanged( useAutoNotes );
            }
        }
    }

    public final void setTimerRunning( boolean running )
    {
        // There is no equality check here, so setting the same running value again still calls
        // every listener.
        state.setTimerRunning( running );
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onTimerRunningChanged();
        }
    }

    public final void setCellValue( Cell cell, CellValue value )
    {
        // Every call notifies, even when the cell already holds this value.
        state.setCellValue( cell, value );
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onCellValueChanged( cell, value );
        }
    }

    public final void setInputMode( InputMode mode )
    {
        // Modes are compared by name, so two InputMode objects with the same name count as no
        // change. mode must be non-null because name() is called on it.
        if ( !mode.name().equals( state.getInputMode().name() ) )
        {
            state.setInputMode( mode );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onInputModeChanged();
            }
        }
    }

    public final void setErrorCheckLevel( ErrorCheckLevel level )
    {
        // The level is not stored in the GameState here. Listeners only receive it as an argument,
        // and every call notifies.
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onErrorCheckLevelChanged( level );
        }
    }

    public final void refresh()
    {
        // Only notifies listeners; the state is not touched.
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onRefresh();
        }
    }

    public final void setHighlightMode( HighlightMode mode )
    {
        if ( mode != state.getHighlightMode() )
        {
            state.setHighlightMode( mode );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onHighlightModeChanged();
            }
        }
    }

    public final void setSelectedNumber( int number )
    {
        state.setSelectedNumber( number );
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onSelectedNumberChanged();
        }
    }

    public final void setCandidates( BitSet candidates )
    {
        state.setCandidates( candidates );
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onCandidatesChanged();
        }
    }

    public final void setDifficulty( DifficultyRating difficulty )
    {
        // For example, a rating that matches the old one and has an equal value is dropped, while
        // a matching rating with a different value is stored and sent.
        DifficultyRating oldDifficulty = state.getDifficulty();

        // Update when the ratings don't match, or when they match but carry different values
        if ( !oldDifficulty.matches( difficulty ) || !oldDifficulty.getValue().equals( difficulty.getValue() ) )
        {
            state.setDifficulty( difficulty );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onDifficultyChanged( difficulty );
            }
        }
    }

    public final void setLocked( boolean locked )
    {
        if ( locked != state.isLocked() )
        {
            state.setLocked( locked );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onLockedChanged();
            }
        }
    }

    public final void setNote( Note note )
    {
        // A null note is ignored, and no listener is called.
        if ( note != null )
        {
            state.setNote( note );
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onNoteChanged();
            }
        }
    }

    public final void clearNote( Note note )
    {
        if ( note != null )
        {
            state.clearNote( note );
            // The cursor is read after the note is cleared, and that position is what each
            // listener receives.
            CursorPosition cursor = state.getCursorPosition();
            Iterator<StateListener> it = listeners.iterator();
            while ( it.hasNext() )
            {
                it.next().onNoteCleared( cursor );
            }
        }
    }

    public final void setCursor( int position )
    {
        // The position is passed straight to listeners and is not stored in the GameState.
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onCursorChanged( position );
        }
    }

    public final void attachView( View view )
    {
        // The view is only forwarded to listeners; nothing in this class keeps a reference to it.
        Iterator<StateListener> it = listeners.iterator();
        while ( it.hasNext() )
        {
            it.next().onViewAttached( view );
        }
    }

}
