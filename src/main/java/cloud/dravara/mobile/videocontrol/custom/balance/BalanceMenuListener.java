/*
 * Callbacks fired by BalanceMenu when its opening or closing slide finishes.
 */
package cloud.dravara.mobile.videocontrol.custom.balance;

public interface BalanceMenuListener {

    void onOpened();
    void onClosed();

}
