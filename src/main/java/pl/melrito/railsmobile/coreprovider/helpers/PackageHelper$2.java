package pl.melrito.railsmobile.coreprovider.helpers;

import com.google.android.play.core.tasks.OnFailureListener;

final class PackageHelper$2 implements OnFailureListener {
    PackageHelper$2() {
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
