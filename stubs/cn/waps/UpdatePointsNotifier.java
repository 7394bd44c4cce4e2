/*
 * Stand-in for the ad SDK's points callback (no registry serves the SDK). Only the members that the
 * app calls.
 */
package cn.waps;

public interface UpdatePointsNotifier {

	/** Gives the whole points balance, named by its currency. */
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
