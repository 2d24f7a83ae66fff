/*
 * Runs step() on the given Handler every interval milliseconds of uptime. While paused the runner
 * stops reposting itself; the resume callbacks from the state manager restart the chain
 * immediately.
 */
package com.onegravity.sudoku.game;

import android.os.Handler;
import android.os.SystemClock;

import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;

public abstract class GameTimer extends StateAdapter {

	private Handler handler;

	private State state;

	private long interval = 0;
	private long nextRunTime;

	// timer task, stops rescheduling itself while paused
	private final Runnable runner = new Runnable() {
		@Override
		public final void run() {
			if (!state.isPaused()) {
				long startTime = SystemClock.uptimeMillis();
				step();
				nextRunTime += interval;
				// If the step overran its slot, e.g. interval 1000, target 6000 but started at
				// 6200, the next run becomes 7200 rather than an immediate catch-up.
				if (nextRunTime <= startTime) {
					nextRunTime = interval + startTime;
				} 
				handler.postAtTime(runner, nextRunTime);
			}
		}
	};

	public GameTimer(Handler handler, StateManager stateManager, long interval) {
		this.handler = handler;
		state = stateManager.getState();
		stateManager.addStateListener(this);
		
		if (!state.isPausedGame()) {
			nextRunTime = SystemClock.uptimeMillis();
			handler.postAtTime(runner, nextRunTime);
		}
		
		this.interval = interval;
	}

	protected abstract void step();
	
	/*
	 * StateListener that restarts the timer when the activity or game is resumed
	 */

	@Override
	public void onResumeActivity() {
		super.onResumeActivity();
		if (!state.isPaused()) {
			nextRunTime = SystemClock.uptimeMillis();
			// Removing a pending runner first keeps a single chain alive; two chains would double
			// the step rate.
			handler.removeCallbacks(runner);
			handler.postAtTime(runner, nextRunTime);
		}
	}
	
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		nextRunTime = SystemClock.uptimeMillis();
		handler.removeCallbacks(runner);
		handler.postAtTime(runner, nextRunTime);
	}
}
