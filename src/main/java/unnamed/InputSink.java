/*
 * Contract for a sink filled from InputStreams, with buffer size, flush, close state and a
 * withOptions variant.
 */
package unnamed;

import java.io.InputStream;

public interface InputSink {
    void writeFrom(final InputStream inputStream);

    void close();

    InputSink withOptions(ComplianceOptions complianceOptions);

    void flush();

    void setBufferSize(final int bufferSize);

    boolean isClosed();

}
