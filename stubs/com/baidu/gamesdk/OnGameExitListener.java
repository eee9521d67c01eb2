// Stand-in for the Baidu game SDK's exit listener (sign-in and billing service, not served by any registry).
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
