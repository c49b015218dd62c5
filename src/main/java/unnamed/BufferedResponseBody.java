package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class BufferedResponseBody extends DataSinkBase {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    protected OutputStream openOutputStream(HttpHeaders headers) throws IOException {
        return buffer;
    }

    @Override
    protected JsonReader2 createResponse(HttpHeaders headers) throws IOException {
        byte[] bytes = buffer.toByteArray();

        if (headers.getContentLength() == -1) {
            headers.setContentLength(bytes.length);
        }

        JsonReader2 response = convert(headers, bytes);
        buffer = null;
        return response;
    }

    protected abstract JsonReader2 convert(HttpHeaders headers, byte[] bytes) throws IOException;

}
