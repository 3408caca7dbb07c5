package com.norvivia.newlms.OfflineStudy;

import com.norvivia.newlms.Utils.SuccessFailActionCompleteListener;

class SdScanListener implements SuccessFailActionCompleteListener {
    final OfflineVideoFragment offlineVideoFragment;
    final  boolean isAvailable;
    SdScanListener(OfflineVideoFragment offlineVideoFragment, boolean isAvailable) {
        this.offlineVideoFragment = offlineVideoFragment;
        this.isAvailable = isAvailable;
    }

    @Override
    public void onSuccess() {
        offlineVideoFragment.myHorizontalAdapter.notifyDataSetChanged();
        if (!isAvailable) {
            offlineVideoFragment.activity.toast("Video not found in memory card");
        }
    }

    @Override
    public void onFail() {

    }
}
