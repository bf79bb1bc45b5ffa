package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * DataEncoder is able to encode arbitrary objects into some format using registered {@link
 * ObjectEncoder ObjectEncoders} and {@link ValueEncoder ValueEncoders}.
 */
public class DataEncoder {

    /**
     * Used as given. build passes fresh copies, so the builder cannot change them afterwards.
     */
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public DataEncoder(
            Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders,
            ObjectEncoder<Object> fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static DataEncoderBuilder builder() {
        return new DataEncoderBuilder();
    }

    /**
     * Encodes an object using the registered encoders.
     *
     * @param o object to encode
     * @param os output stream to write object into
     * @throws IOException if writing to the stream fails
     */
    public void encode(Object o, OutputStream os) throws IOException {
        // A new writer is made for each call, so no writer state carries over between encode
        // calls.
        new ObjectWriter(os, objectEncoders, valueEncoders, fallbackEncoder).write(o);
    }

    /**
     * Same as {@link DataEncoder#encode(Object, OutputStream)} but does return a byte array with
     * encoded object.
     *
     * @param o object to encode
     * @return byte array with encoded object
     */
    public byte[] encodeToBytes(Object o) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            encode(o, os);
        } catch (IOException ignored) {
            // ByteArrayOutputStream doesn't throw
        }
        return os.toByteArray();
    }

    /**
     * DataEncoderBuilder is able to build and configure new instances of {@link DataEncoder}. Use
     * {@link DataEncoder#builder()} to obtain an instance of the builder.
     */
    public static final class DataEncoderBuilder implements EncoderConfig<DataEncoderBuilder> {

        /**
         * Used when no registered encoder matches. It throws, naming the canonical class name,
         * which is null for anonymous and local classes.
         */
        public static final ObjectEncoder<Object> DEFAULT_FALLBACK_ENCODER =
                (obj, ctx) -> {
                    throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
                };

        public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
        public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
        public ObjectEncoder<Object> fallbackEncoder = DEFAULT_FALLBACK_ENCODER;

        /**
         * Builds a new instance of {@link DataEncoder}.
         *
         * @return new instance of {@link DataEncoder}
         */
        public DataEncoder build() {
            // The maps are copied, so registrations made on this builder after build do not reach
            // the returned encoder. The fallback encoder is shared by reference.
            return new DataEncoder(
                    new HashMap<>(this.objectEncoders),
                    new HashMap<>(this.valueEncoders),
                    this.fallbackEncoder);
        }

        /**
         * Lets the given configurator register its encoders on this builder.
         *
         * @return this builder
         */
        public DataEncoderBuilder configureWith(EncoderConfigurator configurator) {
            // The configurator registers directly on this builder. A later registration for the
            // same class replaces the earlier one, so call order matters.
            configurator.configure(this);
            return this;
        }

        /**
         * Registers {@link ObjectEncoder} for the specified class.
         *
         * <p>If there is already an object encoder or a value encoder for provided class, it will be
         * replaced.
         *
         * @param clazz   class of objects that will be encoded using this encoder
         * @param encoder encoder to use
         * @param <T>     type of objects that will be encoded using this encoder
         * @return this builder
         * @see ObjectEncoder
         */
        @Override
        public <T> DataEncoderBuilder registerEncoder(
                Class<T> clazz, ObjectEncoder<T> encoder) {
            objectEncoders.put(clazz, encoder);
            // A class is kept in only one map, so the newly registered object encoder is the one
            // used.
            valueEncoders.remove(clazz);
            return this;
        }
    }
}
