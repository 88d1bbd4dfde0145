/*
 * Delayed bus task posted by BasePlayer.setState; when run, it passes the captured state to the
 * player's listener if one is set by then.
 */
package com.melnodex.media;

import com.melnodex.base.event.EventBus;

class StateNotifyTask extends EventBus.DelayedTask {
    final BasePlayer player;
    final PlayState state;
    
    StateNotifyTask(BasePlayer player, PlayState state) {
    	super();
        this.player = player;
        this.state = state;
    }
    
    @Override
    public void execute() {
        if (player.listener != null) {
            player.listener.onStateChanged(state);
        }
    }
}
