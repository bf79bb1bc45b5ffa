/*
 * Holds an immutable set of twelve nullable device and build attributes, one Integer and eleven
 * Strings, and gives them value semantics. Instances are made through the nested Builder: its
 * setters fill public mutable fields, and build() passes them in a fixed order to the
 * package-private constructor, which stores them in final fields. equals compares field by field
 * through the ClientInfo getters, hashCode mixes the same twelve fields in the same order, and
 * toString lists them in that order too.
 */
package unnamed;

import androidx.annotation.Nullable;

public  final class AndroidClientInfo extends ClientInfo  {

    /**
     * Every field is final and may be null; null is a valid value that equals, hashCode and
     * toString all handle without throwing.
     */
    @Nullable
    public final Integer sdkVersion;

    @Nullable
    public final String model;

    @Nullable
    public final String hardware;

    @Nullable
    public final String device;

    @Nullable
    public final String product;

    @Nullable
    public final String osBuild;

    @Nullable
    public final String manufacturer;

    @Nullable
    public final String fingerprint;

    @Nullable
    public final String locale;

    @Nullable
    public final String country;

    @Nullable
    public final String mccMnc;

    @Nullable
    public final String applicationBuild;


    /**
     * Fields appear in declaration order as name=value; a null field prints as null because string
     * concatenation converts it.
     */
    @Override
    public String toString() {
        return "AndroidClientInfo{" +
                "sdkVersion=" + sdkVersion +
                ", model=" + model +
                ", hardware=" + hardware +
                ", device=" + device +
                ", product=" + product +
                ", osBuild=" + osBuild +
                ", manufacturer=" + manufacturer +
                ", fingerprint=" + fingerprint +
                ", locale=" + locale +
                ", country=" + country +
                ", mccMnc=" + mccMnc +
                ", applicationBuild=" + applicationBuild +
                "}";
    }

    /**
     * Identity is checked first; after that the other object need only be some ClientInfo, not an
     * AndroidClientInfo, and is read through its getters, so any ClientInfo returning the same
     * twelve values compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ClientInfo) {
            ClientInfo that = (ClientInfo) o;
            // Each term treats two nulls as equal and a null against a non-null as unequal, and
            // the && chain stops at the first differing field. Integer.equals compares by value,
            // so an sdkVersion of 30 equals another boxed 30 even when they are different objects.
            return (sdkVersion == null ? that.getSdkVersion() == null : sdkVersion.equals(that.getSdkVersion()))
                    && (model == null ? that.getModel() == null : model.equals(that.getModel()))
                    && (hardware == null ? that.getHardware() == null : hardware.equals(that.getHardware()))
                    && (device == null ? that.getDevice() == null : device.equals(that.getDevice()))
                    && (product == null ? that.getProduct() == null : product.equals(that.getProduct()))
                    && (osBuild == null ? that.getOsBuild() == null : osBuild.equals(that.getOsBuild()))
                    && (manufacturer == null ? that.getManufacturer() == null : manufacturer.equals(that.getManufacturer()))
                    && (fingerprint == null ? that.getFingerprint() == null : fingerprint.equals(that.getFingerprint()))
                    && (locale == null ? that.getLocale() == null : locale.equals(that.getLocale()))
                    && (country == null ? that.getCountry() == null : country.equals(that.getCountry()))
                    && (mccMnc == null ? that.getMccMnc() == null : mccMnc.equals(that.getMccMnc()))
                    && (applicationBuild == null ? that.getApplicationBuild() == null : applicationBuild.equals(that.getApplicationBuild()));
        }
        // Anything that is not a ClientInfo, including null, is unequal.
        return false;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
     * field's hash, with null contributing 0; int overflow simply wraps. Example: with sdkVersion
     * 30 the first step gives 1 * 1000003 = 1000003, then 1000003 ^ 30 = 1000029, and the next
     * multiply works on that value.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (sdkVersion == null) ? 0 : sdkVersion.hashCode();
        h *= 1000003;
        h ^= (model == null) ? 0 : model.hashCode();
        h *= 1000003;
        h ^= (hardware == null) ? 0 : hardware.hashCode();
        h *= 1000003;
        h ^= (device == null) ? 0 : device.hashCode();
        h *= 1000003;
        h ^= (product == null) ? 0 : product.hashCode();
        h *= 1000003;
        h ^= (osBuild == null) ? 0 : osBuild.hashCode();
        h *= 1000003;
        h ^= (manufacturer == null) ? 0 : manufacturer.hashCode();
        h *= 1000003;
        h ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
        h *= 1000003;
        h ^= (locale == null) ? 0 : locale.hashCode();
        h *= 1000003;
        h ^= (country == null) ? 0 : country.hashCode();
        h *= 1000003;
        h ^= (mccMnc == null) ? 0 : mccMnc.hashCode();
        h *= 1000003;
        h ^= (applicationBuild == null) ? 0 : applicationBuild.hashCode();
        return h;
    }

    /**
     * Each getter returns its stored field unchanged; these are what equals reads on the other
     * side of a comparison.
     */
    @Nullable
    @Override
    public String getMccMnc() {
        return mccMnc;
    }

    @Nullable
    @Override
    public String getModel() {
        return model;
    }


    @Nullable
    @Override
    public String getOsBuild() {
        return osBuild;
    }

    @Nullable
    @Override
    public String getProduct() {
        return product;
    }


    @Nullable
    @Override
    public Integer getSdkVersion() {
        return sdkVersion;
    }

    @Nullable
    @Override
    public String getApplicationBuild() {
        return applicationBuild;
    }

    @Nullable
    @Override
    public String getCountry() {
        return country;
    }

    @Nullable
    @Override
    public String getDevice() {
        return device;
    }

    @Nullable
    @Override
    public String getFingerprint() {
        return fingerprint;
    }

    @Nullable
    @Override
    public String getHardware() {
        return hardware;
    }

    @Nullable
    @Override
    public String getLocale() {
        return locale;
    }

    @Nullable
    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Package-private, so code outside this package gets instances through Builder; arguments are
     * stored as given, in the order build() passes them.
     */
    AndroidClientInfo(@Nullable Integer sdkVersion,@Nullable String model,
             @Nullable String hardware,@Nullable String device,
             @Nullable String product,@Nullable String osBuild,
             @Nullable String manufacturer,@Nullable String fingerprint,
                                      @Nullable String locale,
             @Nullable String country,@Nullable String mccMnc,
             @Nullable String applicationBuild) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    /**
     * Mutable, reusable collector of the twelve values; any field never set stays null, and
     * nothing is checked before build().
     */
    public static final class Builder extends ClientInfo.Builder{
        /**
         * Fields are public, so they can also be assigned directly without going through the
         * setters.
         */
        public Integer sdkVersion;

        public String model;

        public String hardware;

        public String device;

        public String product;

        public String osBuild;

        public String manufacturer;

        public String fingerprint;

        public String locale;

        public String country;

        public String mccMnc;

        public String applicationBuild;

        /**
         * Each setter overwrites one field, so the last call wins, and returns this builder typed
         * as ClientInfo.Builder to allow chaining.
         */
        @Override
        public ClientInfo.Builder setSdkVersion(Integer sdk) {
            this.sdkVersion = sdk;
            return this;
        }


        @Override
        public ClientInfo.Builder setModel(String model) {
            this.model = model;
            return this;
        }

        @Override
        public ClientInfo.Builder setHardware(String hardware) {
            this.hardware = hardware;
            return this;
        }

        @Override
        public ClientInfo.Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        @Override
        public ClientInfo.Builder setProduct(String product) {
            this.product = product;
            return this;
        }

        @Override
        public ClientInfo.Builder setOsBuild(String osBuild) {
            this.osBuild = osBuild;
            return this;
        }

        @Override
        public ClientInfo.Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        @Override
        public ClientInfo.Builder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        @Override
        public ClientInfo.Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        @Override
        public ClientInfo.Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        @Override
        public ClientInfo.Builder setMccMnc(String mccMnc) {
            this.mccMnc = mccMnc;
            return this;
        }

        @Override
        public ClientInfo.Builder setApplicationBuild(String applicationBuild) {
            this.applicationBuild = applicationBuild;
            return this;
        }

        /**
         * Creates a new instance on every call from the builder's current values; later setter
         * calls do not change instances already built, because their fields are final.
         */
        @Override
        public ClientInfo build() {
            return new AndroidClientInfo(
                    this.sdkVersion,
                    this.model,
                    this.hardware,
                    this.device,
                    this.product,
                    this.osBuild,
                    this.manufacturer,
                    this.fingerprint,
                    this.locale,
                    this.country,
                    this.mccMnc,
                    this.applicationBuild);
        }
    }

}
