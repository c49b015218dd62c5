/*
 * Single-method callback that is handed a SeekMap.
 */
package unnamed;

import com.google.android.exoplayer.extractor.SeekMap;

public interface SeekMapListener {

    void onSeekMap(SeekMap seekMap);

}
