package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

public abstract class NextRequestResponse {
  public abstract long getNextRequestWaitMillis();

  public static NextRequestResponse parse(Reader in) throws IOException {
    // JsonReader is streaming, not a tree parser. Because only one field matters,
    // the rest of the stream is skipped.
    JsonReader jsonReader = new JsonReader(in);
    try {
      jsonReader.beginObject();

      while (jsonReader.hasNext()) {
        String key = jsonReader.nextName();

        boolean shouldHandleField =
            key.equals("nextRequestWaitMillis");

        if (!shouldHandleField) {
          jsonReader.skipValue();
        } else {
          // Both "1500" and 1500 give 1500. A non-numeric string throws NumberFormatException.
          if (jsonReader.peek() == JsonToken.STRING) {
            // the value may also come as a string
            return new NextRequestWait(Long.parseLong(jsonReader.nextString()));
          } else {
            return new NextRequestWait(jsonReader.nextLong());
          }
        }
      }

      // Reached only when the object ends without the field. Fields after a match are never read.
      throw new IOException(
          "Response is missing nextRequestWaitMillis field.");
    } finally {
      jsonReader.close();
    }
  }
}
