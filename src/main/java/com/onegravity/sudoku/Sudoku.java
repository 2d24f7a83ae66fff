/*
 * Holds one puzzle: its grid, metadata, play state and accumulated play time, and it reports grid
 * changes and solves to registered listeners. It is built through Builder or read back from a
 * stream written by writeObject, and both paths register the instance as the grid's change
 * listener. startGamePlay and stopGamePlay open and close timing intervals measured on the uptime
 * clock, while lastPlayed and created use wall-clock time. onChange, fired by the grid, moves the
 * state between PLAYING and SOLVED and folds the running interval into timePlayed when the puzzle
 * is solved.
 */
package com.onegravity.sudoku;

import android.content.Context;
import android.os.SystemClock;

import com.onegravity.sudoku.solver.model.ChangeListener;
import com.onegravity.sudoku.solver.model.SudokuGrid;
import com.onegravity.sudoku.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Vector;

public class Sudoku implements ChangeListener {

    private long    id;
    private State   state;
    private Difficulty level;
    private long    created;
    private long    lastPlayed;
    private long    timePlayed;
    private String  note;
    /**
     * Zero means no interval is open; getTimePlayed and the timing methods rely on this sentinel.
     */
    private transient long    activeFromTime   = 0; // time stamp since when this puzzle is active (i.e. on top/in focus)

    private SudokuGrid theGrid;

    private transient String  loggerTag        = Sudoku.class.getSimpleName();
    private transient Vector<SudokuListener> sudokuListeners;

    /**
     * True whenever no play interval should be running; the constructors, stopGamePlay and reset
     * set it.
     */
    private transient boolean isStopped;

    private Sudoku(Builder builder) {
        id = builder.id;
        state = builder.state;
        level = builder.difficultyLevel;
        created = builder.created;
        lastPlayed = builder.lastPlayed;
        timePlayed = builder.timePlayed;
        note = builder.note;

        // Used only when neither grid() nor data() supplied anything; a supplied grid takes
        // precedence over string data.
        if (builder.grid == null && builder.stringData == null)
            builder.stringData = "000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        theGrid = builder.grid != null ? builder.grid : new SudokuGrid(builder.stringData);
        theGrid.addChangeListener(this);

        sudokuListeners = new Vector<SudokuListener>();

        isStopped = true;
    }
    
    /**
     * Transient fields are not part of the stream, so the listener list, the stopped flag and the
     * grid registration are rebuilt here after reading.
     */
    public Sudoku(ObjectInputStream ois, int dbVersion) throws IOException, ClassNotFoundException {
        readObject(ois, dbVersion);
        theGrid.addChangeListener(this);
        sudokuListeners = new Vector<SudokuListener>();
        isStopped = true;
    }
    
    /**
     * Field order must match readObject exactly. Enums are stored by name(), so renaming a State
     * or Difficulty constant makes valueOf throw IllegalArgumentException on data written earlier.
     */
    public void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeLong(id);
        oos.writeObject(state.name());
        oos.writeObject(level.name());
        oos.writeLong(created);
        oos.writeLong(lastPlayed);
        oos.writeLong(timePlayed);
        oos.writeObject(note);
        theGrid.writeObject(oos);
    }

    private void readObject(ObjectInputStream ois, int dbVersion) throws IOException, ClassNotFoundException {
        id = ois.readLong();
        state = State.valueOf((String)ois.readObject());
        level = Difficulty.valueOf((String)ois.readObject());
        created = ois.readLong();
        lastPlayed = ois.readLong();
        timePlayed = ois.readLong();
        note = (String) ois.readObject();
        // dbVersion is passed on to the grid, which reads its own part of the stream.
        theGrid = new SudokuGrid(ois, dbVersion);
    }

    public void startGamePlay() {
        // A first start resets the clock to zero. A PLAYING puzzle that was stopped resumes with a
        // new interval. A running game opens nothing, so a repeated call does not double-count. A
        // SOLVED puzzle only clears the stopped flag.
        if (state == State.NOT_PLAYED) {
            state = State.PLAYING;
            lastPlayed = System.currentTimeMillis();
            timePlayed = 0;
            activeFromTime = SystemClock.uptimeMillis();
            
        } else if (state == State.PLAYING && isStopped) {
            lastPlayed = System.currentTimeMillis();
            activeFromTime = SystemClock.uptimeMillis(); 
        }
        isStopped = false;
    }

    public void stopGamePlay() {
        if (state == State.PLAYING && !isStopped) {
            lastPlayed = System.currentTimeMillis();
            // Example: activeFromTime 1000 with uptime now 6000 adds 5000 ms to timePlayed.
            timePlayed += SystemClock.uptimeMillis()-activeFromTime;
            // Clearing the sentinel keeps getTimePlayed from adding the closed interval again.
            activeFromTime = 0;
        }
        isStopped = true;
    }

    public void reset() {
    	theGrid.reset();
        // Besides clearing the grid, this zeroes all three timing fields and returns to
        // NOT_PLAYED, so the next startGamePlay starts counting from zero.
        lastPlayed = timePlayed = activeFromTime = 0;
        state = State.NOT_PLAYED;
        isStopped = true;
    }

    public long getID() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Difficulty getDifficulty() {
        return level;
    }

    public long getCreated() {
        return created;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public long getTimePlayed() {
        // Includes the open interval. Example: timePlayed 60000, activeFromTime 1000 and uptime
        // 6000 give 65000.
        return timePlayed + (activeFromTime == 0 ? 0 : SystemClock.uptimeMillis()-activeFromTime);
    }

    public String getNote() {
        return note;
    }

    public SudokuGrid getGrid() {
        return theGrid;
    }

    public synchronized String getData() {
        return theGrid.toDataString();
    }

    /**
     * Writes only the grid, not the puzzle metadata. The stream is closed before toByteArray so
     * buffered object data reaches the byte array. After an IOException the error is logged and
     * whatever bytes were written are returned.
     */
    public byte[] getSerializedGrid() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(byteOutputStream);
            theGrid.writeObject(os);
        } catch (IOException ex) {
            Logger.e(loggerTag, ex.getMessage(), ex);
        } finally {
            if (os != null) {
                try{os.close();}
                catch(IOException ex){Logger.e(loggerTag, ex.getMessage(), ex);}                    
                catch(OutOfMemoryError e){System.gc();try{os.close();}
                catch(IOException ex){Logger.e(loggerTag, ex.getMessage(), ex);}}                    
            }
        }

        byte[] serializedObject = byteOutputStream.toByteArray();
        Logger.d(loggerTag, "BYTEOUTPUTSTREAM.LENGTH: " + serializedObject.length);

        return serializedObject;
    }
    
    public void setCreatedNow() {
        created = System.currentTimeMillis();
    }
    
    public void setNote(String note) {
        this.note = note;
    }

    public void setDifficulty(Difficulty level) {
        this.level = level;
    }

    public void addSudokuListener(SudokuListener listener) {
        sudokuListeners.add(listener);
    }

    public void removeSudokuListener(SudokuListener listener) {
        sudokuListeners.remove(listener);
    }

    /**
     * Called by the grid on each change it reports.
     */
    @Override
    public void onChange() {
        // full and solved grid
        if (theGrid.isFull() && theGrid.isSolved()) {
            // The guard counts the final interval only while a game is running, so a change that
            // keeps an already SOLVED grid solved adds no time.
            if (state == State.PLAYING && !isStopped) {
                lastPlayed = System.currentTimeMillis();  
                timePlayed += SystemClock.uptimeMillis()-activeFromTime;
            }
            // Cleared in every solved case so getTimePlayed stops growing once solved.
            activeFromTime = 0;
            state = State.SOLVED;
            for (SudokuListener listener : sudokuListeners) {
                // Listeners get the solve notice for every change while the grid is full and
                // solved, not only the first time.
                listener.onSolved(this, true);
            }
        }

        else {
            // Any change that leaves the grid unsolved moves a SOLVED puzzle back to PLAYING, and a
            // running game opens a new interval.
            if (state == State.SOLVED) {
                state = State.PLAYING;
                if (!isStopped) activeFromTime = SystemClock.uptimeMillis();
            }

            // Fires for every change that leaves the grid unsolved, including the one that moved
            // the puzzle out of SOLVED.
            for (SudokuListener listener : sudokuListeners) {
                listener.onGridChanged();
            }
        }
    }

    @Override
    public String toString() {
        return "Sudoku id=" + id 
        + ", state=" + state 
        + ", created=" + created
        + ", lastPlayed=" + lastPlayed
        + ", timePlayed=" + timePlayed
        + ", notes=" + note + ", grid=" + theGrid;
    }


    //************************************************************************
    //      difficulties
    //************************************************************************

    public static enum Difficulty {
        /**
         * Ranges are inclusive on both ends and are matched by newInstance(double); key is the
         * value newInstance(int) maps back.
         */
        UNKNOWN          (0.0, 0.0, R.string.sudoku_difficulty_empty, 0),
        VERY_EASY        (1.0, 1.2, R.string.sudoku_difficulty_veryeasy, 1),
        EASY             (1.3, 1.5, R.string.sudoku_difficulty_easy, 2),
        MODERATE         (1.6, 2.3, R.string.sudoku_difficulty_moderate, 3),
        ADVANCED         (2.4, 2.8, R.string.sudoku_difficulty_advanced, 4),
        HARD             (2.9, 3.4, R.string.sudoku_difficulty_hard, 5),
        VERY_HARD        (3.5, 4.4, R.string.sudoku_difficulty_veryhard, 6),
        FIENDISH         (4.5, 6.2, R.string.sudoku_difficulty_fiendish, 7),
        NIGHTMARE        (6.3, 10.0, R.string.sudoku_difficulty_nightmare, 8),
        BEYOND_NIGHTMARE (10.1, 99.9, R.string.sudoku_difficulty_beyond_nightmare, 9);

        private double minDifficulty = 0.0;
        private double maxDifficulty = 0.0;
        private int resID;
        private int key;

        private Difficulty(double min, double max, int resID, int key) {
            this.minDifficulty = min;
            this.maxDifficulty = max;
            this.resID = resID;
            this.key = key;
        }

        public double getMinDifficulty() {
            return minDifficulty;
        }

        public double getMaxDifficulty() {
            return maxDifficulty;
        }

        public String getName(Context context) {
            return context.getString(resID);
        }

        public int key() {
            return key;
        }

        public int resID() {
            return resID;
        }

        /**
         * Only keys 1 to 9 map to a named level; 0, negatives and anything above 9 give UNKNOWN.
         */
        public static final Difficulty newInstance(int key) {
            switch (key) {
                case 1:
                    return VERY_EASY;
                case 2:
                    return EASY;
                case 3:
                    return MODERATE;
                case 4:
                    return ADVANCED;
                case 5:
                    return HARD;
                case 6:
                    return VERY_HARD;
                case 7:
                    return FIENDISH;
                case 8:
                    return NIGHTMARE;
                case 9:
                    return BEYOND_NIGHTMARE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Tests the ranges from easiest to hardest. A value in a gap between ranges, e.g. 1.25
         * (above 1.2, below 1.3), matches none and yields UNKNOWN. BEYOND_NIGHTMARE has no upper
         * check, so 150.0 still maps to it, while values below 1.0, including 0.0, give UNKNOWN.
         */
        public static final Difficulty newInstance(double difficulty) {
            return difficulty >= VERY_EASY.minDifficulty && difficulty <= VERY_EASY.maxDifficulty ? VERY_EASY
                    : difficulty >= EASY.minDifficulty && difficulty <= EASY.maxDifficulty ? EASY
                        : difficulty >= MODERATE.minDifficulty && difficulty <= MODERATE.maxDifficulty ? MODERATE
                            : difficulty >= ADVANCED.minDifficulty && difficulty <= ADVANCED.maxDifficulty ? ADVANCED
                                : difficulty >= HARD.minDifficulty && difficulty <= HARD.maxDifficulty ? HARD
                                        : difficulty >= VERY_HARD.minDifficulty  && difficulty <= VERY_HARD.maxDifficulty ? VERY_HARD
                                        : difficulty >= FIENDISH.minDifficulty  && difficulty <= FIENDISH.maxDifficulty ? FIENDISH
                                                : difficulty >= NIGHTMARE.minDifficulty  && difficulty <= NIGHTMARE.maxDifficulty ? NIGHTMARE
                                                    : difficulty >= BEYOND_NIGHTMARE.minDifficulty ? BEYOND_NIGHTMARE : UNKNOWN;
                                                        
        }
    }


    //************************************************************************
    //      states
    //************************************************************************

    public static enum State {
        NOT_PLAYED(R.string.sudoku_state_not_played),
        PLAYING(R.string.sudoku_state_playing),
        SOLVED(R.string.sudoku_state_solved);

        private int resID;

        private State(int resID) {
            this.resID = resID;
        }

        public String getName(Context context) {
            return context.getString(resID);
        }
    }

    //**************************************************************************************
    //      builder
    //**************************************************************************************

    public static class Builder {
        /**
         * Math.random is in [0, 1), so the default id is a non-negative long.
         */
        private long id = (long) Math.floor(Math.random() * Long.MAX_VALUE);
        private State state = State.NOT_PLAYED;
        private Difficulty difficultyLevel = Difficulty.EASY;
        /**
         * Taken when the Builder is created, not when build() runs.
         */
        private long created = System.currentTimeMillis();
        private long lastPlayed = 0;
        private long timePlayed = 0;
        private String note = "";

        private String stringData = null;
        private SudokuGrid grid = null;
        
        private String loggerTag  = Builder.class.getSimpleName();

        public Builder() {}

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder difficulty(Difficulty difficultyLevel) {
            this.difficultyLevel = difficultyLevel;
            return this;
        }

        public Builder created(long created) {
            this.created = created;
            return this;
        }

        public Builder lastPlayed(long lastPlayed) {
            this.lastPlayed = lastPlayed;
            return this;
        }

        public Builder timePlayed(long timePlayed) {
            this.timePlayed = timePlayed;
            return this;
        }
        
        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public Builder data(String data) {
            this.stringData = data;
            return this;
        }

        public Builder grid(SudokuGrid grid) {
            this.grid = grid;
            return this;
        }

        /**
         * grid() and this method both set the same field, so the last call wins. On any read
         * failure the error is logged and the grid keeps its previous value, so build() falls back
         * to data() or the default data string.
         */
        public Builder serializedData(byte[] serializedGrid, int dbVersion) {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(serializedGrid);
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(byteInputStream);
                grid = new SudokuGrid(is, dbVersion);
                is.close();
            } catch (StreamCorruptedException ex) {
                Logger.e(loggerTag, ex.getMessage(), ex);
            } catch (IOException ex) {
                Logger.e(loggerTag, ex.getMessage(), ex);
            } catch (ClassNotFoundException ex) {
                Logger.e(loggerTag, ex.getMessage(), ex);
            } finally {
                if (is != null) {
                    try{is.close();}
                    catch (IOException ex) {Logger.e(loggerTag, ex.getMessage(), ex);}
                }
            }

            return this;
        }

        public Sudoku build() {
            return new Sudoku(this);
        }
    }
}
