/*
 * Immutable session description assembled through Builder. The builder collects mandatory and
 * optional fields plus two nested builders, build checks the three mandatory strings, and the
 * constructor copies everything across, building the provider map and the transport list at that
 * point. equals and hashCode cover every field, so two descriptions with equal contents are
 * interchangeable as map keys.
 */
package unnamed;

import android.net.Uri;

public final class SessionDescription
{

    // Mandatory fields.

    public final ServiceProvider sessionKey;
    public final Transport transport;
    public final String origin;
    public final String sessionId;
    public final String sessionName;

    // Optional fields.

    public final String info;
    public final Uri uri;
    public final String bandwidth;
    public final String contact;
    public final String channel;
    public final String tag;

    /**
     * Copied from Builder.mediaCount, which starts at -1 and stays there unless the caller assigns
     * it.
     */
    public final int mediaCount;

    public SessionDescription(Builder builder) {

        super();

        sessionKey = (ServiceProvider) builder.providerBuilder.build();

        transport = (Transport) builder.transportBuilder.build();

        // Mandatory fields.
        String sessionId = builder.sessionId;
        // Static read that makes sure Constants is initialised.
        int sdkInt = Constants.SDK_INT;
        this.sessionId = sessionId;

        origin = builder.origin;
        sessionName = builder.sessionName;
        mediaCount = builder.mediaCount;

        uri = builder.uri;

        // Optional fields.
        info = builder.info;
        channel = builder.channel;
        tag = builder.tag;
        bandwidth = builder.bandwidth;
        contact = builder.contact;
    }

    @Override
    public final int hashCode() {

        final int prime = 31;

        // The hash starts from 7 and folds each field in with multiplier 31. mediaCount is added
        // after the session name without a further multiply, and each null optional field
        // contributes 0.
        int result = 7 * prime + sessionKey.hashCode();
        result = prime * result + transport.hashCode();

        result = HashCodes.accumulate(origin, prime * result, prime);
        result = HashCodes.accumulate(sessionId, result, prime);

        result = HashCodes.accumulate(sessionName, result, prime) + mediaCount;

        result = prime * result + (info == null ? 0 : info.hashCode());
        result = prime * result + (uri == null ? 0 : uri.hashCode());
        result = prime * result + (bandwidth == null ? 0 : bandwidth.hashCode());
        result = prime * result + (contact == null ? 0 : contact.hashCode());

        result = prime * result + (channel == null ? 0 : channel.hashCode());
        result = prime * result + (tag == null ? 0 : tag.hashCode());

        return result;
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }

        // An exact class match is required, so null and objects of any other class compare
        // unequal.
        if (obj == null || obj.getClass() != SessionDescription.class) {

            return false;
        }

        SessionDescription other = (SessionDescription) obj;

        // Mandatory fields.

        return ((mediaCount == other.mediaCount)
                && (sessionKey.equals(other.sessionKey))
                && (transport.equals(other.transport)) &&
                (origin.equals(other.origin)) && (sessionId.equals(other.sessionId))
                && (sessionName.equals(other.sessionName)) &&

                // Optional fields.

                (Constants.areEqual(info, other.info)) && (Constants.areEqual(uri, other.uri)) &&
                (Constants.areEqual(bandwidth, other.bandwidth)) && (Constants.areEqual(contact,
                other.contact)) && (Constants.areEqual(channel, other.channel)) &&
                (Constants.areEqual(tag, other.tag)));
    }

    /**
     * Mutable collector for SessionDescription; the caller sets its public fields directly before
     * calling build.
     */
    public static final class Builder
    {

        public final ProviderMap.ProviderBuilder<String, String> providerBuilder;
        public final TransportList.Builder<MediaEntry> transportBuilder;

        //Mandatory fields.

        public String sessionId;
        public String origin;
        public String sessionName;

        //Optional fields.

        public String info;
        public Uri uri;
        public String bandwidth;
        public String contact;
        public String channel;
        public String tag;

        public int mediaCount;

        {

            // Each builder instance gets its own provider and transport builders, and the provider
            // builder is created with the argument 4.
            this.providerBuilder = new ProviderMap.ProviderBuilder<>(4);
            this.transportBuilder = new TransportList.Builder<>();

            mediaCount = -1;
        }

        public final SessionDescription build() {

            // Only sessionId, origin and sessionName are checked, so the optional fields and
            // mediaCount may stay unset.
            if (sessionId == null || origin == null || sessionName == null) {

                throw new IllegalStateException("One of more mandatory SDP fields are not set.");
            }

            return new SessionDescription(this);
        }
    }
}
