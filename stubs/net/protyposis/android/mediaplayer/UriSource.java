/*
 * Stand-in for the MediaPlayer-Extended library (see MediaSource.java): media read from a Uri.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource implements MediaSource {

    /**
     * Context and uri are only kept, unlike the library, which reads the media through them.
     */
    private final Context context;
    private final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }
}
