/*
 * Receives the result of a memory card rescan started from an offline video row: success redraws
 * the fragment's list so availability labels update and warns if the tapped video is still
 * missing, while failure does nothing.
 */
package com.norvivia.newlms.OfflineStudy;

import com.norvivia.newlms.Utils.SuccessFailActionCompleteListener;
import com.norvivia.newlms.VideoPlayers.Video;

class SdScanListener implements SuccessFailActionCompleteListener {
    final OfflineVideoFragment offlineVideoFragment;
    final Video video;
    SdScanListener(OfflineVideoFragment offlineVideoFragment, Video video) {
        this.offlineVideoFragment = offlineVideoFragment;
        this.video = video;
    }

    @Override
    public void onSuccess() {
        offlineVideoFragment.videoAdapter.notifyDataSetChanged();
        if (!video.isAvailableOffline(offlineVideoFragment.activity.global)) {
            offlineVideoFragment.activity.toast("Video not found in memory card");
        }
    }

    @Override
    public void onFail() {

    }
}
