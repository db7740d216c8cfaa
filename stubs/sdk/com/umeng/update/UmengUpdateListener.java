// Stand-in for the Umeng update SDK (com.umeng.update), which no package registry serves.
// Here: receives the answer of UmengUpdateAgent.forceUpdate.
package com.umeng.update;

/**
 * The real listener's callback also receives an UpdateResponse with the update's details.
 */
public interface UmengUpdateListener {
    /** @param updateStatus UmengUpdateAgent.STATUS_* */
    void onUpdateReturned(int updateStatus);
}
