/*
 * Implements a protocol-buffer message with a single map field, number 1, from string keys to
 * ProtoValue messages. Bytes become a message in one of two ways. PARSER runs the parsing
 * constructor; Builder.mergeFrom parses and then merges the result into the builder's map.
 * Builder.buildPartial hands the builder's map field to the new message and freezes it.
 * getMutableEntries then copies any frozen field before the next edit. Serialized size, hash code
 * and initialization state are each computed once and cached in fields of the message.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class StringMessageMap extends ProtoMessage implements StringMessageMapOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final StringMessageMap DEFAULT_INSTANCE = new StringMessageMap();
   /**
    * Used by parser() and by Builder.mergeFromTyped. Each parse returns a new message from the
    * parsing constructor, which may throw with the partial message attached.
    */
   public static final MessageParser PARSER = new AbstractMessageParser() {
      @Override
      public StringMessageMap parsePartialFrom(CodedInput input, ProtoExtensionRegistry extensionRegistry) throws ProtoParseException {
         return new StringMessageMap(input, extensionRegistry, null);
      }
   };
   /**
    * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
    */
   public byte memoizedIsInitialized = -1;
   /**
    * Null until an entry is parsed or a builder sets it; readers go through getEntriesOrDefault,
    * which substitutes an empty map field.
    */
   public ProtoMapField entries;

   public StringMessageMap(CodedInput input, ProtoExtensionRegistry extensionRegistry, StringMessageMapAccessor marker) throws ProtoParseException {
      this(input, extensionRegistry);
   }

   public static final ProtoDescriptors.Descriptor getDescriptor() {
      return StringMessageMapProto.MAP_DESCRIPTOR;
   }

   public static ProtoMapField access$getEntries$p(StringMessageMap message) {
      return message.entries;
   }

   public static ProtoMapField access$setEntries$p(StringMessageMap message, ProtoMapField entries) {
      message.entries = entries;
      return entries;
   }

   public static MessageParser parser() {
      return PARSER;
   }

   public static ProtoMapField access$getEntriesOrDefault(StringMessageMap message) {
      return message.getEntriesOrDefault();
   }

   public static MessageParser access$getParser() {
      return PARSER;
   }

   public static StringMessageMap getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private ProtoMapField getEntriesOrDefault() {
      ProtoMapField entries = this.entries;
      return entries == null ? ProtoMapField.emptyMapField(StringMessageMap.Defaults.defaultEntry) : entries;
   }

   public static StringMessageMap.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static StringMessageMap.Builder newBuilder(StringMessageMap prototype) {
      // Starts from an empty builder and merges the prototype's entries and unknown fields into
      // it.
      return DEFAULT_INSTANCE.toBuilder().mergeEntriesFrom(prototype);
   }

   @Override
   public StringMessageMap.Builder newBuilderForType() {
      return newBuilder();
   }

   @Override
   public StringMessageMap.Builder newBuilderForType(ProtoMessage.BuilderParent parent) {
      return new StringMessageMap.Builder(parent, null);
   }

   @Override
   public StringMessageMap.Builder toBuilder() {
      // Merging the default instance would add nothing, since mergeEntriesFrom returns early for
      // it, so it gets a plain empty builder.
      return this == DEFAULT_INSTANCE
            ? new StringMessageMap.Builder((StringMessageMapAccessor) null)
            : new StringMessageMap.Builder((StringMessageMapAccessor) null).mergeEntriesFrom(this);
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof StringMessageMap)) {
         return super.equals(other);
      }
      StringMessageMap message = (StringMessageMap) other;
      // Both sides are read through getEntriesOrDefault, so a message whose field was never set
      // still has a map field to compare.
      if (!getEntriesOrDefault().equals(message.getEntriesOrDefault())) {
         return false;
      }
      if (!unknownFields.equals(message.unknownFields)) {
         return false;
      }
      return true;
   }

   @Override
   public FullMessage getDefaultInstanceForType() {
      return getDefaultInstanceTyped();
   }

   @Override
   public int getSerializedSize() {
      // -1 marks the size as not yet computed; once it is stored, later calls return it without
      // walking the map again.
      int memoizedSize = this.memoizedSize;
      if (memoizedSize != -1) {
         return memoizedSize;
      }
      int size = 0;
      for (Map.Entry entry : (Set<Map.Entry>) getEntriesOrDefault().getMap().entrySet()) {
         // Each map pair is sized as its own entry message under field 1, built from defaultEntry
         // with that pair's key and value.
         size += CodedOutput.computeMessageSize(1, StringMessageMap.Defaults.defaultEntry.newBuilderForType()
               .setKey(entry.getKey()).setValue(entry.getValue()).build());
      }
      return this.memoizedSize = size + unknownFields.getSerializedSize();
   }

   @Override
   public final ProtoUnknownFields getUnknownFields() {
      return unknownFields;
   }

   @Override
   public int hashCode() {
      // 0 marks the hash as not yet computed.
      int memoizedHashCode = this.memoizedHashCode;
      if (memoizedHashCode != 0) {
         return memoizedHashCode;
      }
      // Worked form: let d be the descriptor hash and u the unknown-field hash. With an empty map
      // the result is (779 + d) * 29 + u. With entries it is ((779 + d) * 37 + 1) * 53 + e, then *
      // 29 + u. Here 1 is the field number and e is the map field's hash.
      int hash = 779 + getDescriptor().hashCode();
      return this.memoizedHashCode = (!getEntriesOrDefault().getMap().isEmpty()
            ? (hash * 37 + 1) * 53 + getEntriesOrDefault().hashCode()
            : hash) * 29 + unknownFields.hashCode();
   }

   @Override
   public ProtoMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return StringMessageMapProto.FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(StringMessageMap.class, StringMessageMap.Builder.class);
   }

   @Override
   public ProtoMapField internalGetMapField(int number) {
      // Only field number 1 exists; any other number throws RuntimeException.
      if (number != 1) {
         throw new RuntimeException("Invalid map field number: " + number);
      }
      return getEntriesOrDefault();
   }

   @Override
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      }
      if (isInitialized == 0) {
         return false;
      }
      // The check has nothing to validate, so the first call records 1 and returns true; nothing
      // in this class stores 0.
      this.memoizedIsInitialized = 1;
      return true;
   }

   @Override
   public Object newInstance(ProtoMessage.UnusedPrivateParameter unused) {
      return new StringMessageMap();
   }

   public StringMessageMap getDefaultInstanceTyped() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public void writeTo(CodedOutput output) {
      try {
         // Entries are written first as field 1, followed by any unknown fields carried over from
         // parsing or merging.
         ProtoMessage.serializeStringMapTo(output, getEntriesOrDefault(), StringMessageMap.Defaults.defaultEntry, 1);
         unknownFields.writeTo(output);
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   public StringMessageMap(ProtoMessage.Builder builder, StringMessageMapAccessor marker) {
      this(builder);
   }

   public StringMessageMap(ProtoMessage.Builder builder) {
      super(builder);
   }

   public StringMessageMap() {
   }

   public StringMessageMap(CodedInput input, ProtoExtensionRegistry extensionRegistry) throws ProtoParseException {
      this();
      // Calling getClass makes a null registry throw NullPointerException before any input is
      // read.
      extensionRegistry.getClass();
      ProtoUnknownFields.Builder unknownFieldsBuilder = ProtoUnknownFields.newBuilder();
      boolean done = false;
      boolean mutable_bitField0_ = false;
      while (!done) {
         try {
            try {
               // A tag of 0 means the input is exhausted, which ends the loop.
               int tag = input.readTag();
               if (tag != 0) {
                  // Tag 10 is field 1 with wire type 2, which is length-delimited: (1 << 3) | 2.
                  if (tag == 10) {
                     // The map field is created at the first entry only, so a parsed message with
                     // no entries keeps entries null.
                     if (!mutable_bitField0_) {
                        entries = ProtoMapField.newMapField(StringMessageMap.Defaults.defaultEntry);
                        mutable_bitField0_ = true;
                     }
                     ProtoMapEntry entry = (ProtoMapEntry) input.readMessage(StringMessageMap.Defaults.defaultEntry.getParserForType(), extensionRegistry);
                     entries.getMutableMap().put(entry.getKey(), entry.getValue());
                     continue;
                  }
                  // Unknown tags are kept in unknownFieldsBuilder; a false return from
                  // parseUnknownField ends parsing, just as tag 0 does.
                  if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     continue;
                  }
               }
               // tag 0 or an unparsable unknown field ends the message
               done = true;
            } catch (ProtoParseException e) {
               // The partially filled message travels on the exception so callers can recover what
               // was read. I/O errors are wrapped into a ProtoParseException the same way.
               throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
               throw new ProtoParseException(e).setUnfinishedMessage(this);
            }
         } catch (Throwable e) {
            // Unknown fields gathered so far are attached before the exception leaves, so the
            // unfinished message carries them too.
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
            throw e;
         }
      }
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
   }

   /**
    * Lets a checked exception such as IOException escape a method that declares none, by throwing
    * through an unchecked cast to the type parameter.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Builder extends ProtoMessage.Builder implements StringMessageMapOrBuilder {
      /**
       * Null until the first write; getMutableEntries creates it or copies it.
       */
      public ProtoMapField entries;

      public Builder(ProtoMessage.BuilderParent parent, StringMessageMapAccessor marker) {
         this(parent);
      }

      private void maybeForceBuilderInitialization() {
         boolean alwaysUseFieldBuilders = ProtoMessage.alwaysUseFieldBuilders;
      }

      @Override
      public FullMessage.Builder addRepeatedField(ProtoDescriptors.FieldDescriptor field, Object value) {
         return addRepeatedFieldTyped(field, value);
      }

      @Override
      public Object clone() {
         return cloneTyped();
      }

      public StringMessageMap.Builder addRepeatedFieldTyped(ProtoDescriptors.FieldDescriptor field, Object value) {
         return (StringMessageMap.Builder) super.addRepeatedFieldInternal(field, value);
      }

      @Override
      public StringMessageMap build() {
         // Unlike buildPartial, this throws if the result reports itself uninitialized.
         StringMessageMap result = buildPartial();
         if (!result.isInitialized()) {
            throw AbstractProtoMessage.Builder.newUninitializedMessageException(result);
         }
         return result;
      }

      @Override
      public StringMessageMap buildPartial() {
         StringMessageMap result = new StringMessageMap(this, null);
         // The builder's own map field object is handed over and then frozen with makeImmutable.
         // Because getMutableEntries copies any field that is not mutable, later edits to this
         // builder go to a copy and leave the built message unchanged.
         StringMessageMap.access$setEntries$p(result, getEntriesOrDefault());
         StringMessageMap.access$getEntries$p(result).makeImmutable();
         onBuilt();
         return result;
      }

      @Override
      public ProtoDescriptors.Descriptor getDescriptorForType() {
         return StringMessageMapProto.MAP_DESCRIPTOR;
      }

      public StringMessageMap.Builder cloneTyped() {
         return (StringMessageMap.Builder) super.cloneInternal();
      }

      @Override
      public StringMessageMap getDefaultInstanceForType() {
         return StringMessageMap.getDefaultInstance();
      }

      @Override
      public ProtoMessage.FieldAccessorTable internalGetFieldAccessorTable() {
         return StringMessageMapProto.FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(StringMessageMap.class, StringMessageMap.Builder.class);
      }

      @Override
      public ProtoMapField internalGetMapField(int number) {
         if (number != 1) {
            throw new RuntimeException("Invalid map field number: " + number);
         }
         return getEntriesOrDefault();
      }

      @Override
      public ProtoMapField internalGetMutableMapField(int number) {
         if (number != 1) {
            throw new RuntimeException("Invalid map field number: " + number);
         }
         return getMutableEntries();
      }

      public final ProtoMapField getEntriesOrDefault() {
         ProtoMapField entries = this.entries;
         return entries == null ? ProtoMapField.emptyMapField(StringMessageMap.Defaults.defaultEntry) : entries;
      }

      public final ProtoMapField getMutableEntries() {
         // onChanged is called on every request for the mutable field, whether or not the caller
         // then changes it.
         onChanged();
         if (entries == null) {
            entries = ProtoMapField.newMapField(StringMessageMap.Defaults.defaultEntry);
         }
         // A field frozen by buildPartial is copied here, so edits never reach a message already
         // built.
         if (!entries.isMutable()) {
            entries = entries.copy();
         }
         return entries;
      }

      @Override
      public StringMessageMap.Builder mergeFromTyped(CodedInput input, ProtoExtensionRegistry extensionRegistry) {
         try {
            StringMessageMap unfinishedMessage = null;
            StringMessageMap parsedMessage;
            try {
               try {
                  parsedMessage = (StringMessageMap) StringMessageMap.access$getParser().parsePartialFrom(input, extensionRegistry);
               } catch (ProtoParseException e) {
                  // A parse that fails part-way still yields the message read so far. It is merged
                  // below before the exception is rethrown, so the builder keeps every entry
                  // parsed before the error.
                  unfinishedMessage = (StringMessageMap) e.getUnfinishedMessage();
                  throw e.unwrapIOException();
               }
            } catch (Throwable e) {
               if (unfinishedMessage != null) {
                  mergeEntriesFrom(unfinishedMessage);
               }
               throw e;
            }
            if (parsedMessage != null) {
               mergeEntriesFrom(parsedMessage);
            }
            return this;
         } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
         }
      }

      @Override
      public StringMessageMap.Builder mergeFrom(FullMessage other) {
         // A StringMessageMap is merged directly; any other message goes through the generic
         // superclass merge.
         if (other instanceof StringMessageMap) {
            return mergeEntriesFrom((StringMessageMap) other);
         }
         super.mergeFrom(other);
         return this;
      }

      @Override
      public AbstractProtoMessage.Builder mergeUnknownFields(ProtoUnknownFields unknownFields) {
         return mergeUnknownFieldsTyped(unknownFields);
      }

      public StringMessageMap.Builder mergeEntriesFrom(StringMessageMap other) {
         // Merging the default instance adds nothing, so the method returns without touching the
         // map or calling onChanged.
         if (other == StringMessageMap.getDefaultInstance()) {
            return this;
         }
         getMutableEntries().mergeFrom(StringMessageMap.access$getEntriesOrDefault(other));
         mergeUnknownFieldsTyped(other.unknownFields);
         onChanged();
         return this;
      }

      public final StringMessageMap.Builder mergeUnknownFieldsTyped(ProtoUnknownFields unknownFields) {
         return (StringMessageMap.Builder) super.mergeUnknownFieldsInternal(unknownFields);
      }

      public StringMessageMap.Builder putEntry(String key, ProtoValue value) {
         // getClass makes a null key or value throw NullPointerException before the map is
         // touched.
         key.getClass();
         value.getClass();
         getMutableEntries().getMutableMap().put(key, value);
         return this;
      }

      public StringMessageMap.Builder setFieldTyped(ProtoDescriptors.FieldDescriptor field, Object value) {
         return (StringMessageMap.Builder) super.setFieldInternal(field, value);
      }

      @Override
      public final StringMessageMap.Builder setUnknownFieldsInternal(ProtoUnknownFields unknownFields) {
         return (StringMessageMap.Builder) super.setUnknownFieldsInternal(unknownFields);
      }

      @Override
      public FullMessage.Builder setField(ProtoDescriptors.FieldDescriptor field, Object value) {
         return setFieldTyped(field, value);
      }

      public Builder(StringMessageMapAccessor marker) {
         this();
      }

      @Override
      public LiteMessage getDefaultInstanceForTypeLite() {
         return getDefaultInstanceForType();
      }

      @Override
      public FullMessage.Builder setUnknownFields(ProtoUnknownFields unknownFields) {
         return setUnknownFieldsInternal(unknownFields);
      }

      public Builder() {
         maybeForceBuilderInitialization();
      }

      public Builder(ProtoMessage.BuilderParent parent) {
         super(parent);
         maybeForceBuilderInitialization();
      }

      @Override
      public LiteMessage.Builder mergeFrom(CodedInput input, ProtoExtensionRegistry extensionRegistry) {
         return mergeFromTyped(input, extensionRegistry);
      }

      private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   public abstract static class Defaults {
      /**
       * Template entry for the map, with string keys and ProtoValue message values, each set to
       * its type's default. It supplies the entry parser, the builder used for sizing and the
       * prototype for new map fields.
       */
      public static final ProtoMapEntry defaultEntry = ProtoMapEntry.newDefaultInstance(StringMessageMapProto.ENTRY_DESCRIPTOR,
            ProtoWireFormat.FieldType.STRING, "", ProtoWireFormat.FieldType.MESSAGE, ProtoValue.getDefaultInstance());
   }
}
