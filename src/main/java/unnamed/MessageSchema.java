/*
 * A schema that handles only a message's unknown fields and its extensions. Every operation works
 * on the unknown-field part. It works on the extension part too only when the default instance had
 * extensions at construction time. Parsing runs through mergeFromStream, which loops over fields
 * and hands each one to parseField. parseField sends registered length-delimited extensions and
 * MessageSet items to the extension access, merges other length-delimited fields into the unknown
 * fields, and skips the rest.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class MessageSchema implements ProtoSchema {

    public final UnknownFieldsAccess unknownFieldSchema;
    /**
     * Computed once in the constructor from defaultInstance. When it is false, merging, size,
     * hashing and equality ignore extensions entirely.
     */
    public final boolean hasExtensions;
    public final ExtensionsAccess extensionSchema;
    public final ProtoMessage defaultInstance;

    public MessageSchema(UnknownFieldsAccess unknownFieldSchema, ExtensionsAccess extensionSchema, ProtoMessage defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    public static MessageSchema newSchema(
            UnknownFieldsAccess unknownFieldSchema, ExtensionsAccess extensionSchema, ProtoMessage defaultInstance) {
        return new MessageSchema(unknownFieldSchema, extensionSchema, defaultInstance);
    }

    @Override
    public void mergeFrom(Object message, Object other) {
        SchemaMerging.mergeUnknownFields(this.unknownFieldSchema, message, other);

        if (this.hasExtensions) {
            SchemaMerging.mergeExtensions(this.extensionSchema, message, other);
        }
    }

    @Override
    public void makeImmutable(Object message) {
        // Unlike the other methods, this freezes both parts whatever hasExtensions says.
        unknownFieldSchema.makeImmutable(message);
        extensionSchema.makeImmutable(message);
    }

    @Override
    public int getSerializedSize(Object message) {
        // Example: unknown fields of 12 bytes and extensions of 30 bytes give 42. With
        // hasExtensions false the result is just 12.
        int size = getUnknownFieldsSize(unknownFieldSchema, message);
        if (hasExtensions) {
            size += extensionSchema.getExtensions(message).getSerializedSize();
        }
        return size;
    }

    private int getUnknownFieldsSize(UnknownFieldsAccess schema, Object message) {
        Object unknowns = schema.getFields(message);
        return schema.getSize(unknowns);
    }

    @Override
    public Object newInstance() {
        // Generated messages create a fresh instance directly. Any other default instance goes
        // through its builder, where buildPartial does not reject unset required fields.
        if (defaultInstance instanceof GeneratedProtoMessage) {
            return ((GeneratedProtoMessage) defaultInstance).createInstance();
        }

        return defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public final boolean isInitialized(Object message) {
        // Only extensions are checked; unknown fields never make a message uninitialized.
        return extensionSchema.getExtensions(message).isInitialized();
    }

    @Override
    public int computeHashCode(Object message) {
        int hashCode = unknownFieldSchema.getFields(message).hashCode();
        if (hasExtensions) {
            // Example: an unknown-field hash of 2 and an extension hash of 3 give 2 * 53 + 3 =
            // 109.
            hashCode = (hashCode * 53) + extensionSchema.getExtensions(message).hashCode();
        }
        return hashCode;
    }

    @Override
    public void mergeFromStream(Object message, FieldReader reader, ExtensionLookup extensionRegistry)
            throws IOException {
        mergeFromHelper(unknownFieldSchema, extensionSchema, message, reader, extensionRegistry);
    }

    private void mergeFromHelper(
            UnknownFieldsAccess unknownFieldSchema,
            ExtensionsAccess extensionSchema,
            Object message,
            FieldReader reader,
            ExtensionLookup extensionRegistry)
            throws IOException {
        // The unknown-field builder is taken once and written back in the finally block. Fields
        // parsed before an IOException or an early return therefore stay on the message.
        Object unknownFields = unknownFieldSchema.getBuilder(message);
        ExtensionFields extensions = extensionSchema.getMutableExtensions(message);
        try {
            while (true) {
                final int fieldNumber = reader.getFieldNumber();
                // Integer.MAX_VALUE from the reader marks the end of input and ends the merge
                // normally.
                if (fieldNumber == Integer.MAX_VALUE) {
                    return;
                }
                // A false result from parseField also stops the loop, and the remaining input is
                // left unread.
                if (!parseField(
                        reader, extensionRegistry, extensionSchema, extensions, unknownFieldSchema, unknownFields)) {
                    return;
                }
            }
        } finally {
            unknownFieldSchema.setBuilder(message, unknownFields);
        }
    }

    @Override
    public boolean isEqualTo(Object message, Object other) {
        if (!unknownFieldSchema.getFields(message).equals(unknownFieldSchema.getFields(other))) {
            return false;
        }
        if (hasExtensions) {
            return extensionSchema.getExtensions(message).equals(extensionSchema.getExtensions(other));
        }
        return true;
    }

    @Override
    public void writeTo(Object message, FieldWriter writer) {
        // Everything after this check runs only when the message has no extensions.
        Iterator<Map.Entry<?, Object>> extensionIterator = extensionSchema.getExtensions(message).iterator();
        if (extensionIterator.hasNext()) {
            ObjectCasts.cast(extensionIterator.next().getKey());
            throw null;
        }

        writeUnknownFields(unknownFieldSchema, message, writer);
    }

    public final boolean parseField(
            FieldReader reader,
            ExtensionLookup extensionRegistry,
            ExtensionsAccess extensionSchema,
            ExtensionFields extensions,
            UnknownFieldsAccess unknownFieldSchema,
            Object unknownFields)
            throws IOException {
        int tag = reader.getTag();

        // Every tag except the start of a MessageSet item is handled in this branch, and the
        // method returns at once.
        if (tag != WireTags.MESSAGE_SET_ITEM_TAG) {
            // Length-delimited fields may be known extensions
            if (WireTags.getTagWireType(tag) == 2) {
                // A length-delimited field number with no registered extension falls through to
                // mergeField and is kept as unknown data. Fields of other wire types are skipped
                // and not stored.
                Object messageDefaultInstance =
                        extensionSchema.findExtension(
                                extensionRegistry, defaultInstance, WireTags.getTagFieldNumber(tag));
                if (messageDefaultInstance != null) {
                    extensionSchema.parseItem(reader, messageDefaultInstance, extensionRegistry, extensions);
                    return true;
                }

                return unknownFieldSchema.mergeField(unknownFields, reader);
            }
            return reader.skipField();
        }

        // This is a MessageSet item.
        int typeId = 0;
        Object messageDefaultInstance = null;
        ByteData rawBytes = null;
        // The item's inner fields are read until the input ends or a skip fails. typeId stays 0 if
        // the item never supplies a type id, and fields other than the type id and message are
        // skipped.
        while (reader.getFieldNumber() != Integer.MAX_VALUE) {
            int tag2 = reader.getTag();
            if (tag2 == WireTags.MESSAGE_SET_TYPE_ID_TAG) {
                typeId = reader.readUInt32();
                messageDefaultInstance =
                        extensionSchema.findExtension(
                                extensionRegistry, defaultInstance, typeId);
            } else if (tag2 == WireTags.MESSAGE_SET_MESSAGE_TAG) {
                if (messageDefaultInstance != null) {
                    extensionSchema.parseItem(reader, messageDefaultInstance, extensionRegistry, extensions);
                } else {
                    // Type id not known yet; keep the payload for later
                    rawBytes = reader.readBytes();
                }
            } else {
                if (!reader.skipField()) {
                    break;
                }
            }
        }
        // The item must end with its end tag; otherwise parsing fails with an exception.
        if (reader.getTag() != WireTags.MESSAGE_SET_ITEM_END_TAG) {
            throw ParseExceptions.invalidEndTag();
        }
        // Example: payload bytes arrive before type id 5. If 5 is registered, they are parsed now
        // through parseItemBytes; if not, they are kept as a raw unknown field numbered 5.
        if (rawBytes != null) {
            if (messageDefaultInstance != null) {
                extensionSchema.parseItemBytes(
                        rawBytes, messageDefaultInstance, extensionRegistry, extensions);
            } else {
                unknownFieldSchema.addRawField(unknownFields, typeId, rawBytes);
            }
        }
        return true;
    }

    public final void writeUnknownFields(UnknownFieldsAccess schema, Object message, FieldWriter writer) {
        Object unknowns = schema.getFields(message);
        schema.write(unknowns, writer);
    }
}
