package unnamed;

public interface SeekMapListener {

    void onSeekMap(SeekMapHolder<?> seekMap);

}
