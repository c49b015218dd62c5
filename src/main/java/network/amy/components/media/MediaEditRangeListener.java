/*
 * Turns the range seek bar's 0 to 100 percentages into start and end seconds on the activity, then
 * updates the two time labels and moves the start and end markers across the thumbnail strip.
 */
package network.amy.components.media;

class MediaEditRangeListener implements org.florescu.android.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener {
        final MediaEditActivity activity;
    
        MediaEditRangeListener(MediaEditActivity activity) {
                this.activity = activity;
        }
    
        @Override
        public void onRangeSeekBarValuesChanged(org.florescu.android.rangeseekbar.RangeSeekBar bar, Object minValue, Object maxValue) {
                Integer minInt = (Integer) minValue;
                Integer maxInt = (Integer) maxValue;
            
                // Example: with a 200 s file, a minimum of 25 gives startTime 50 and a maximum of
                // 80 gives endTime 160; integer division truncates.
                activity.startTime = minInt * activity.durationSeconds / 100;
                activity.endTime = maxInt * activity.durationSeconds / 100;
            
                if (minInt == 0 && maxInt == 100) {
                        // whole range selected, move the start off zero
                        activity.rangeSeekBar.setSelectedMinValue(1);
                }
            
                activity.startLabel.setText(String.format("%02d:%02d", activity.startTime / 60, activity.startTime % 60));
                // The duration label shows the end time, not the length of the selection.
                activity.durationLabel.setText(String.format("%02d:%02d", activity.endTime / 60, activity.endTime % 60));
            
                // Integer arithmetic: a 1000 px strip at 25 puts the start marker at x = 250.
                activity.startMarker.animate().x(Math.round((activity.thumbnailStrip.getWidth() * minInt) / 100)).setDuration(0);
                activity.endMarker.animate().x(Math.round((activity.thumbnailStrip.getWidth() * maxInt) / 100)).setDuration(0);
        }
}
