/*
 * Models a nested protobuf response as message classes with final fields: Response holds an id, a
 * status and a list of Seat; each Seat holds a required id and a list of Ad; each Ad holds scalar
 * values, string and integer lists, and optional Video (with Media entries) and NativeAd (with
 * name/value Attr entries) messages. Every message type is paired with a mutable builder whose
 * build method produces the message, and with a private ProtoAdapter that sizes, encodes, decodes
 * and redacts it. Decoding reads tags into a fresh builder and hands each nested tag to the child
 * type's ADAPTER, so data moves from bytes up through the builders to the outer Response. Encoding
 * walks the same tree downward in tag order. Tags a class does not recognize are kept as unknown
 * fields and written back out on encode.
 */
package com.teltano.loochadroid.campuscloud.model;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

/**
 * Outer message with three optional fields. Because no field is required, any combination can be
 * built and encoded, including one with no fields set.
 */
public final class Response extends Message<Response, Response.ResponseBuilder> {

    private static final long serialVersionUID = 0L;

    /**
     * Every constructor passes this adapter to the Message superclass. Response's adapter hands
     * tag 3 to Seat.ADAPTER, so nested Seat bytes are never parsed in this class itself.
     */
    public static final ProtoAdapter<Response> ADAPTER = new ProtoAdapter_Response();

    /**
     * Decode calls setStatus only when tag 2 is present, so a missing status stays null rather
     * than taking this zero.
     */
    public static final Integer DEFAULT_STATUS = 0;

    /**
     * Tag numbers identify fields on the wire. Renumbering tag 1, 2 or 3 makes bytes that were
     * already encoded decode into the wrong field, or into unknown fields.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String id;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer status;

    /**
     * Marked REPEATED: each tag-3 record in the input adds one Seat, in input order, and encode
     * writes one tag-3 record per list element.
     */
    @WireField(
            tag = 3,
            adapter = "Tanx.Response$Seat#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<Seat> seats;

    /**
     * All construction paths reach this constructor: buildResponse, decode and redact.
     * unknownFields holds the raw bytes of unrecognized tags so that encode can write them back.
     */
    public Response(String id, Integer status, List<Seat> seats, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.status = status;
        // The label "seat" is the protobuf-style field name that toString also prints, not the
        // Java field name.
        this.seats = Internal.immutableCopyOf("seat", seats);
    }

    @Override
    public ResponseBuilder newBuilder() {
        ResponseBuilder builder = new ResponseBuilder();
        builder.id = id;
        builder.status = status;
        builder.seats = Internal.copyOf("seat", seats);
        // Without this step, a newBuilder().build() round trip would drop unrecognized tags, and
        // later encodes would lose those bytes.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        // Returns at once for the same instance and rejects other types. The unknown fields are
        // compared too, so two Responses with equal known fields but different unrecognized tags
        // are not equal.
        if (other == this) return true;
        if (!(other instanceof Response)) return false;
        Response o = (Response) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(id, o.id)
                && Internal.equals(status, o.status)
                && Internal.equals(seats, o.seats);
    }

    @Override
    public int hashCode() {
        // The hashCode field inherited from Message caches the result, and 0 means "not yet
        // computed". A hash that really works out to 0 is therefore recomputed on every call:
        // still correct, just never cached.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash. A null scalar adds 0 and
            // a null list adds 1. Example: id null, status 3, an empty seats list (whose hash is 1
            // by the List contract) and an unknown-field hash h give ((h*37+0)*37+3)*37+1 =
            // 50653h+112, with int wrap-around.
            result = unknownFields().hashCode();
            result = result * 37 + (id != null ? id.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            result = result * 37 + (seats != null ? seats.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Each present field is appended after a leading ", ". Fields are printed under their
        // protobuf names (seat), not their Java names (seats).
        StringBuilder builder = new StringBuilder();
        if (id != null) builder.append(", id=").append(id);
        if (status != null) builder.append(", status=").append(status);
        if (seats != null) builder.append(", seat=").append(seats);
        // The replace call swaps the first ", " for the prefix. For example, ", id=a, status=1,
        // seat=[]" becomes "Response{id=a, status=1, seat=[]}". If nothing was appended, replace
        // on an empty builder only inserts the prefix, which gives "Response{}".
        return builder.replace(0, 2, "Response{").append('}').toString();
    }

    /**
     * Mutable counterpart of Response. Its fields are public so that decode and callers can fill
     * them directly; seats has no setter and is filled through the field.
     */
    public static final class ResponseBuilder extends Message.Builder<Response, ResponseBuilder> {
        public String id;

        public Integer status;

        public List<Seat> seats;

        public ResponseBuilder() {
            // Starting with an empty list lets decode call seats.add on the first tag-3 record
            // without a null check.
            seats = Internal.newMutableList();
        }

        public ResponseBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public ResponseBuilder setStatus(Integer status) {
            this.status = status;
            return this;
        }

        /**
         * No field is required here, so nothing is validated and this never throws for missing
         * values. build() forwards here, and decode and redact call it directly.
         */
        public Response buildResponse() {
            return new Response(id, status, seats, buildUnknownFields());
        }

        @Override
        public Response build() {
            return buildResponse();
        }
    }

    /**
     * LENGTH_DELIMITED is the protobuf framing used whenever a message is written as a field of
     * another message, as Response's adapter does with Seat.
     */
    private static final class ProtoAdapter_Response extends ProtoAdapter<Response> {
        ProtoAdapter_Response() {
            super(FieldEncoding.LENGTH_DELIMITED, Response.class);
        }

        @Override
        public int encodedSize(Response value) {
            // Must count exactly the bytes that encode writes. Absent optional fields add 0, the
            // repeated adapter sums one tagged record per Seat, and unknownFields().size() adds
            // the preserved raw bytes. If encode and this method disagree, the length prefix in
            // any enclosing message is wrong.
            return (value.id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.id) : 0)
                    + (value.status != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.status) : 0)
                    + Seat.ADAPTER.asRepeated().encodedSizeWithTag(3, value.seats)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Response value) throws IOException {
            // Known fields are written in tag order and null ones are skipped. Unknown fields are
            // written last, so after a round trip they move behind the known fields but keep their
            // bytes.
            if (value.id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
            if (value.status != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.status);
            if (value.seats != null) Seat.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.seats);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Response decode(ProtoReader reader) throws IOException {
            // beginMessage returns a token that marks where this message starts. The loop reads
            // tags until nextTag returns -1 at the end of this message, and endMessage must
            // receive the same token to close that scope before the result is returned.
            ResponseBuilder builder = new ResponseBuilder();
            long token = reader.beginMessage();
            // Scalar tags overwrite and repeated tags append. Example: an input with tags 1, 2, 2,
            // 3, 3, 9 sets id, keeps the second status, collects two Seats and stores tag 9 as an
            // unknown field.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.setId(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.setStatus(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.seats.add(Seat.ADAPTER.decode(reader)); break;
                    default: {
                        // For an unrecognized tag, the wire encoding (varint, fixed32, fixed64 or
                        // length-delimited) is read from the tag itself. The raw value is decoded
                        // with the matching raw adapter and kept together with its tag, so encode
                        // can reproduce it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.buildResponse();
        }

        @Override
        public Response redact(Response value) {
            ResponseBuilder builder = value.newBuilder();
            Internal.redactElements(builder.seats, Seat.ADAPTER);
            builder.clearUnknownFields();
            return builder.buildResponse();
        }
    }

    /**
     * One element of Response.seats. Its id is REQUIRED, but the requirement is enforced in
     * SeatBuilder.buildSeat and not in the constructor, so decoding a Seat record without tag 1
     * fails.
     */
    public static final class Seat extends Message<Seat, Seat.SeatBuilder> {
        private static final long serialVersionUID = 0L;

        public static final ProtoAdapter<Seat> ADAPTER = new ProtoAdapter_Seat();

        /**
         * The id is required, so a missing id is never replaced by this zero; a missing id makes
         * buildSeat throw instead.
         */
        public static final Integer DEFAULT_ID = 0;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32",
                label = WireField.Label.REQUIRED
        )
        public final Integer id;

        /**
         * 返回的广告创意信息
         */
        @WireField(
                tag = 2,
                adapter = "Tanx.Response$Seat$Ad#ADAPTER",
                label = WireField.Label.REPEATED
        )
        public final List<Ad> ads;

        /**
         * Takes the values as given. The presence check on id lives in SeatBuilder.buildSeat,
         * which is the path that decode and redact use.
         */
        public Seat(Integer id, List<Ad> ads, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.id = id;
            this.ads = Internal.immutableCopyOf("ad", ads);
        }

        @Override
        public SeatBuilder newBuilder() {
            SeatBuilder builder = new SeatBuilder();
            builder.id = id;
            builder.ads = Internal.copyOf("ad", ads);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Seat)) return false;
            Seat o = (Seat) other;
            // Equality covers unknown fields, id and the ads list, and each Ad is compared with
            // Ad.equals.
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(id, o.id)
                    && Internal.equals(ads, o.ads);
        }

        @Override
        public int hashCode() {
            // Same 37-multiplier scheme as Response. Example: id 5, an empty ads list (hash 1) and
            // unknown-field hash h give (h*37+5)*37+1 = 1369h+186. This result is stored in the
            // inherited cache field.
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (id != null ? id.hashCode() : 0);
                result = result * 37 + (ads != null ? ads.hashCode() : 1);
                hashCode = result;
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (id != null) builder.append(", id=").append(id);
            if (ads != null) builder.append(", ad=").append(ads);
            // Example: id 5 and an empty ads list print as "Seat{id=5, ad=[]}". The list is
            // printed under its protobuf name, ad.
            return builder.replace(0, 2, "Seat{").append('}').toString();
        }

        /**
         * ads has no setter; decode and callers add to the public ads list directly.
         */
        public static final class SeatBuilder extends Message.Builder<Seat, SeatBuilder> {
            public Integer id;

            public List<Ad> ads;

            public SeatBuilder() {
                ads = Internal.newMutableList();
            }

            public SeatBuilder setId(Integer id) {
                this.id = id;
                return this;
            }

            /**
             * Throws the exception that Internal.missingRequiredFields builds for "id" before the
             * constructor runs, so every Seat made through the builder has a non-null id.
             */
            public Seat buildSeat() {
                if (id == null) {
                    throw Internal.missingRequiredFields(id, "id");
                }
                return new Seat(id, ads, buildUnknownFields());
            }

            @Override
            public Seat build() {
                return buildSeat();
            }
        }

        private static final class ProtoAdapter_Seat extends ProtoAdapter<Seat> {
            ProtoAdapter_Seat() {
                super(FieldEncoding.LENGTH_DELIMITED, Seat.class);
            }

            @Override
            public int encodedSize(Seat value) {
                // id is counted without a null check, relying on buildSeat having rejected a null
                // id. Each Ad is sized by Ad.ADAPTER as one tag-2 record.
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.id)
                        + Ad.ADAPTER.asRepeated().encodedSizeWithTag(2, value.ads)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Seat value) throws IOException {
                // Writes tag 1 unconditionally for the same reason encodedSize counts it, so the
                // two stay in agreement. The Ads follow, then the raw unknown-field bytes.
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.id);
                if (value.ads != null) Ad.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.ads);
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Seat decode(ProtoReader reader) throws IOException {
                // Tag 1 overwrites id if it repeats, and tag 2 appends one Ad per record. The
                // final buildSeat throws if no tag 1 was seen, which aborts decoding of the
                // enclosing Response as well.
                SeatBuilder builder = new SeatBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1;) {
                    switch (tag) {
                        case 1: builder.setId(ProtoAdapter.INT32.decode(reader)); break;
                        case 2: builder.ads.add(Ad.ADAPTER.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.buildSeat();
            }

            @Override
            public Seat redact(Seat value) {
                // Redacts every Ad and removes unknown fields, but keeps id. The buildSeat check
                // passes because the value came from a Seat that was already built.
                SeatBuilder builder = value.newBuilder();
                Internal.redactElements(builder.ads, Ad.ADAPTER);
                builder.clearUnknownFields();
                return builder.buildSeat();
            }
        }

        /**
         * One element of Seat.ads. It has fifteen fields: a required id, seven optional scalars,
         * five repeated lists of strings or integers, and two optional nested messages, video (tag
         * 9) and nativeAd (tag 10).
         */
        public static final class Ad extends Message<Ad, Ad.AdBuilder> {
            private static final long serialVersionUID = 0L;

            public static final ProtoAdapter<Ad> ADAPTER = new ProtoAdapter_Ad();

            /**
             * Absent tags leave id and creativeType null after decode; these zeros are not filled
             * in by any code here.
             */
            public static final Integer DEFAULT_ID = 0;

            public static final Integer DEFAULT_CREATIVE_TYPE = 0;

            /**
             * Required like Seat.id. AdBuilder.build throws when it is null, so a decoded Ad
             * record without tag 1 fails.
             */
            @WireField(
                    tag = 1,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32",
                    label = WireField.Label.REQUIRED
            )
            public final Integer id;

            @WireField(
                    tag = 2,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String adContent;

            @WireField(
                    tag = 3,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )
            public final Integer creativeType;

            /**
             * Repeated INT32: decode adds one element per tag-4 record, and encode writes the list
             * through the repeated adapter.
             */
            @WireField(
                    tag = 4,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32",
                    label = WireField.Label.REPEATED
            )
            public final List<Integer> categories;

            @WireField(
                    tag = 5,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REPEATED
            )
            public final List<String> destinationUrls;

            /**
             * 返回的公共监测代码（显示监测）
             */
            @WireField(
                    tag = 6,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REPEATED
            )
            public final List<String> impressionTrackingUrls;

            /**
             * A single string, unlike the repeated URL lists around it, so a second tag-7 record
             * in the input replaces the first.
             */
            @WireField(
                    tag = 7,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String clickThroughUrl;

            /**
             * 返回的公共点击监测代码（点击监测）
             */
            @WireField(
                    tag = 8,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REPEATED
            )
            public final List<String> clickTrackingUrls;

            /**
             * An optional nested message that is null when tag 9 is absent. Its bytes are sized,
             * encoded, decoded and redacted by Video.ADAPTER.
             */
            @WireField(
                    tag = 9,
                    adapter = "Tanx.Response$Seat$Ad$Video#ADAPTER"
            )
            public final Video video;

            /**
             * An optional nested message that is null when tag 10 is absent. It is handled by
             * NativeAd.ADAPTER in the same way as video.
             */
            @WireField(
                    tag = 10,
                    adapter = "Tanx.Response$Seat$Ad$NativeAd#ADAPTER"
            )
            public final NativeAd nativeAd;

            /**
             * Printed as "api" by toString and labelled "api" in the constructor, unlike its Java
             * name.
             */
            @WireField(
                    tag = 11,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32",
                    label = WireField.Label.REPEATED
            )
            public final List<Integer> apiFrameworks;

            @WireField(
                    tag = 12,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String dealId;

            @WireField(
                    tag = 13,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String campaignDate;

            @WireField(
                    tag = 14,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String creativeId;

            @WireField(
                    tag = 15,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )
            public final String adSource;

            /**
             * The parameters follow tag order 1 to 15. Many neighbouring parameters share a type
             * (String, List<String>), so swapping two of them still compiles but silently
             * exchanges fields.
             */
            public Ad(Integer id, String adContent, Integer creativeType, List<Integer> categories, List<String> destinationUrls, List<String> impressionTrackingUrls, String clickThroughUrl, List<String> clickTrackingUrls, Video video, NativeAd nativeAd, List<Integer> apiFrameworks, String dealId, String campaignDate, String creativeId, String adSource, okio.ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.id = id;
                this.adContent = adContent;
                this.creativeType = creativeType;
                this.categories = Internal.immutableCopyOf("category", categories);
                this.destinationUrls = Internal.immutableCopyOf("destination_url", destinationUrls);
                this.impressionTrackingUrls = Internal.immutableCopyOf("impression_tracking_url", impressionTrackingUrls);
                this.clickThroughUrl = clickThroughUrl;
                this.clickTrackingUrls = Internal.immutableCopyOf("click_tracking_url", clickTrackingUrls);
                this.video = video;
                this.nativeAd = nativeAd;
                // The list label "api" matches the name toString prints for this field.
                this.apiFrameworks = Internal.immutableCopyOf("api", apiFrameworks);
                this.dealId = dealId;
                this.campaignDate = campaignDate;
                this.creativeId = creativeId;
                this.adSource = adSource;
            }

            @Override
            public AdBuilder newBuilder() {
                AdBuilder builder = new AdBuilder();
                builder.id = id;
                builder.adContent = adContent;
                builder.creativeType = creativeType;
                builder.categories = Internal.copyOf("category", categories);
                builder.destinationUrls = Internal.copyOf("destination_url", destinationUrls);
                builder.impressionTrackingUrls = Internal.copyOf("impression_tracking_url", impressionTrackingUrls);
                builder.clickThroughUrl = clickThroughUrl;
                builder.clickTrackingUrls = Internal.copyOf("click_tracking_url", clickTrackingUrls);
                builder.video = video;
                builder.nativeAd = nativeAd;
                builder.apiFrameworks = Internal.copyOf("api", apiFrameworks);
                builder.dealId = dealId;
                builder.campaignDate = campaignDate;
                builder.creativeId = creativeId;
                builder.adSource = adSource;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof Ad)) return false;
                Ad o = (Ad) other;
                // Compares unknown fields and then all fifteen fields in tag order. Nested Video
                // and NativeAd are compared with their own equals, so deep differences make two
                // Ads unequal.
                return Internal.equals(unknownFields(), o.unknownFields())
                        && Internal.equals(id, o.id)
                        && Internal.equals(adContent, o.adContent)
                        && Internal.equals(creativeType, o.creativeType)
                        && Internal.equals(categories, o.categories)
                        && Internal.equals(destinationUrls, o.destinationUrls)
                        && Internal.equals(impressionTrackingUrls, o.impressionTrackingUrls)
                        && Internal.equals(clickThroughUrl, o.clickThroughUrl)
                        && Internal.equals(clickTrackingUrls, o.clickTrackingUrls)
                        && Internal.equals(video, o.video)
                        && Internal.equals(nativeAd, o.nativeAd)
                        && Internal.equals(apiFrameworks, o.apiFrameworks)
                        && Internal.equals(dealId, o.dealId)
                        && Internal.equals(campaignDate, o.campaignDate)
                        && Internal.equals(creativeId, o.creativeId)
                        && Internal.equals(adSource, o.adSource);
            }

            @Override
            public int hashCode() {
                // Folds all fifteen fields with the 37-multiplier scheme, using 0 for a null
                // scalar or message and 1 for a null list. Nested messages contribute their own
                // cached hashCode, so a large Ad is only walked once per instance.
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (id != null ? id.hashCode() : 0);
                    result = result * 37 + (adContent != null ? adContent.hashCode() : 0);
                    result = result * 37 + (creativeType != null ? creativeType.hashCode() : 0);
                    result = result * 37 + (categories != null ? categories.hashCode() : 1);
                    result = result * 37 + (destinationUrls != null ? destinationUrls.hashCode() : 1);
                    result = result * 37 + (impressionTrackingUrls != null ? impressionTrackingUrls.hashCode() : 1);
                    result = result * 37 + (clickThroughUrl != null ? clickThroughUrl.hashCode() : 0);
                    result = result * 37 + (clickTrackingUrls != null ? clickTrackingUrls.hashCode() : 1);
                    result = result * 37 + (video != null ? video.hashCode() : 0);
                    result = result * 37 + (nativeAd != null ? nativeAd.hashCode() : 0);
                    result = result * 37 + (apiFrameworks != null ? apiFrameworks.hashCode() : 1);
                    result = result * 37 + (dealId != null ? dealId.hashCode() : 0);
                    result = result * 37 + (campaignDate != null ? campaignDate.hashCode() : 0);
                    result = result * 37 + (creativeId != null ? creativeId.hashCode() : 0);
                    result = result * 37 + (adSource != null ? adSource.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            @Override
            public String toString() {
                // Names follow the protobuf field names (adcontent, creative_type, category and so
                // on). Example: an Ad with only id 7 and adContent "x" set, and empty lists,
                // prints as "Ad{id=7, adcontent=x, category=[], destination_url=[],
                // impression_tracking_url=[], click_tracking_url=[], api=[]}".
                StringBuilder builder = new StringBuilder();
                if (id != null) builder.append(", id=").append(id);
                if (adContent != null) builder.append(", adcontent=").append(adContent);
                if (creativeType != null) builder.append(", creative_type=").append(creativeType);
                if (categories != null) builder.append(", category=").append(categories);
                if (destinationUrls != null) builder.append(", destination_url=").append(destinationUrls);
                if (impressionTrackingUrls != null) builder.append(", impression_tracking_url=").append(impressionTrackingUrls);
                if (clickThroughUrl != null) builder.append(", click_through_url=").append(clickThroughUrl);
                if (clickTrackingUrls != null) builder.append(", click_tracking_url=").append(clickTrackingUrls);
                if (video != null) builder.append(", video=").append(video);
                if (nativeAd != null) builder.append(", native_ad=").append(nativeAd);
                if (apiFrameworks != null) builder.append(", api=").append(apiFrameworks);
                if (dealId != null) builder.append(", deal_id=").append(dealId);
                if (campaignDate != null) builder.append(", campaign_date=").append(campaignDate);
                if (creativeId != null) builder.append(", creative_id=").append(creativeId);
                if (adSource != null) builder.append(", ad_source=").append(adSource);
                return builder.replace(0, 2, "Ad{").append('}').toString();
            }

            /**
             * Setters exist only for the scalar and nested-message fields. The five lists are
             * public fields that callers and decode fill directly.
             */
            public static final class AdBuilder extends Message.Builder<Ad, AdBuilder> {
                public Integer id;

                public String adContent;

                public Integer creativeType;

                public List<Integer> categories;

                public List<String> destinationUrls;

                public List<String> impressionTrackingUrls;

                public String clickThroughUrl;

                public List<String> clickTrackingUrls;

                public Video video;

                public NativeAd nativeAd;

                public List<Integer> apiFrameworks;

                public String dealId;

                public String campaignDate;

                public String creativeId;

                public String adSource;

                /**
                 * All five lists start empty, so decode can append on the first matching tag
                 * without a null check.
                 */
                public AdBuilder() {
                    categories = Internal.newMutableList();
                    destinationUrls = Internal.newMutableList();
                    impressionTrackingUrls = Internal.newMutableList();
                    clickTrackingUrls = Internal.newMutableList();
                    apiFrameworks = Internal.newMutableList();
                }

                public AdBuilder setId(Integer id) {
                    this.id = id;
                    return this;
                }

                public AdBuilder setAdContent(String adContent) {
                    this.adContent = adContent;
                    return this;
                }

                public AdBuilder setCreativeType(Integer creativeType) {
                    this.creativeType = creativeType;
                    return this;
                }

                public AdBuilder setClickThroughUrl(String clickThroughUrl) {
                    this.clickThroughUrl = clickThroughUrl;
                    return this;
                }

                public AdBuilder setVideo(Video video) {
                    this.video = video;
                    return this;
                }

                public AdBuilder setNativeAd(NativeAd nativeAd) {
                    this.nativeAd = nativeAd;
                    return this;
                }

                public AdBuilder setDealId(String dealId) {
                    this.dealId = dealId;
                    return this;
                }

                public AdBuilder setCampaignDate(String campaignDate) {
                    this.campaignDate = campaignDate;
                    return this;
                }

                public AdBuilder setCreativeId(String creativeId) {
                    this.creativeId = creativeId;
                    return this;
                }

                public AdBuilder setAdSource(String adSource) {
                    this.adSource = adSource;
                    return this;
                }

                @Override
                public Ad build() {
                    if (id == null) {
                        throw Internal.missingRequiredFields(id, "id");
                    }
                    return new Ad(id, adContent, creativeType, categories, destinationUrls, impressionTrackingUrls, clickThroughUrl, clickTrackingUrls, video, nativeAd, apiFrameworks, dealId, campaignDate, creativeId, adSource, buildUnknownFields());
                }
            }

            /**
             * The nested message behind Ad.video: a list of Media entries, an optional duration,
             * and three lists of strings, each filled one element per tag.
             */
            public static final class Video extends Message<Video, Video.VideoBuilder> {
                private static final long serialVersionUID = 0L;

                public static final ProtoAdapter<Video> ADAPTER = new ProtoAdapter_Video();

                /**
                 * Decode leaves duration null when tag 2 is absent; this zero is not applied by
                 * the code here.
                 */
                public static final Integer DEFAULT_DURATION = 0;

                @WireField(
                        tag = 1,
                        adapter = "Tanx.Response$Seat$Ad$Video$Media#ADAPTER",
                        label = WireField.Label.REPEATED
                )
                public final List<Media> media;

                @WireField(
                        tag = 2,
                        adapter = "com.squareup.wire.ProtoAdapter#INT32"
                )
                public final Integer duration;

                /**
                 * 视频开始播放上报urls
                 */
                @WireField(
                        tag = 3,
                        adapter = "com.squareup.wire.ProtoAdapter#STRING",
                        label = WireField.Label.REPEATED
                )
                public final List<String> eventStarts;

                /**
                 * 视频播放一半的事件上报urls
                 */
                @WireField(
                        tag = 4,
                        adapter = "com.squareup.wire.ProtoAdapter#STRING",
                        label = WireField.Label.REPEATED
                )
                public final List<String> eventMidPoints;

                /**
                 * 视频播放完成时间上报urls
                 */
                @WireField(
                        tag = 5,
                        adapter = "com.squareup.wire.ProtoAdapter#STRING",
                        label = WireField.Label.REPEATED
                )
                public final List<String> eventCompletes;

                /**
                 * All five fields are optional, so nothing is checked here or in
                 * VideoBuilder.build.
                 */
                public Video(List<Media> media, Integer duration, List<String> eventStarts, List<String> eventMidPoints, List<String> eventCompletes, okio.ByteString unknownFields) {
                    super(ADAPTER, unknownFields);
                    this.media = Internal.immutableCopyOf("media", media);
                    this.duration = duration;
                    this.eventStarts = Internal.immutableCopyOf("event_start", eventStarts);
                    this.eventMidPoints = Internal.immutableCopyOf("event_mid_point", eventMidPoints);
                    this.eventCompletes = Internal.immutableCopyOf("event_complete", eventCompletes);
                }

                @Override
                public VideoBuilder newBuilder() {
                    VideoBuilder builder = new VideoBuilder();
                    builder.media = Internal.copyOf("media", media);
                    builder.duration = duration;
                    builder.eventStarts = Internal.copyOf("event_start", eventStarts);
                    builder.eventMidPoints = Internal.copyOf("event_mid_point", eventMidPoints);
                    builder.eventCompletes = Internal.copyOf("event_complete", eventCompletes);
                    builder.addUnknownFields(unknownFields());
                    return builder;
                }

                @Override
                public boolean equals(Object other) {
                    if (other == this) return true;
                    if (!(other instanceof Video)) return false;
                    Video o = (Video) other;
                    // Compares unknown fields and then each field in tag order. The order of
                    // elements in each list matters, because List equality is positional.
                    return Internal.equals(unknownFields(), o.unknownFields())
                            && Internal.equals(media, o.media)
                            && Internal.equals(duration, o.duration)
                            && Internal.equals(eventStarts, o.eventStarts)
                            && Internal.equals(eventMidPoints, o.eventMidPoints)
                            && Internal.equals(eventCompletes, o.eventCompletes);
                }

                @Override
                public int hashCode() {
                    // Example: with unknown-field hash h, an empty media list (1), duration 30 and
                    // three empty string lists (1 each), the result is h*37^5 + 3395158, computed
                    // with int wrap-around. This comes from the steps 37h+1, 1369h+67, 50653h+2480
                    // and 1874161h+91761.
                    int result = hashCode;
                    if (result == 0) {
                        result = unknownFields().hashCode();
                        result = result * 37 + (media != null ? media.hashCode() : 1);
                        result = result * 37 + (duration != null ? duration.hashCode() : 0);
                        result = result * 37 + (eventStarts != null ? eventStarts.hashCode() : 1);
                        result = result * 37 + (eventMidPoints != null ? eventMidPoints.hashCode() : 1);
                        result = result * 37 + (eventCompletes != null ? eventCompletes.hashCode() : 1);
                        hashCode = result;
                    }
                    return result;
                }

                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    // Example: duration 30 with all four lists empty prints as "Video{media=[],
                    // duration=30, event_start=[], event_mid_point=[], event_complete=[]}".
                    if (media != null) builder.append(", media=").append(media);
                    if (duration != null) builder.append(", duration=").append(duration);
                    if (eventStarts != null) builder.append(", event_start=").append(eventStarts);
                    if (eventMidPoints != null) builder.append(", event_mid_point=").append(eventMidPoints);
                    if (eventCompletes != null) builder.append(", event_complete=").append(eventCompletes);
                    return builder.replace(0, 2, "Video{").append('}').toString();
                }

                /**
                 * setDuration is the only setter. media and the three event lists are public
                 * fields that decode and callers add to directly.
                 */
                public static final class VideoBuilder extends Message.Builder<Video, VideoBuilder> {
                    public List<Media> media;

                    public Integer duration;

                    public List<String> eventStarts;

                    public List<String> eventMidPoints;

                    public List<String> eventCompletes;

                    /**
                     * The four lists start empty so that decode's add calls work on the first
                     * record of each tag.
                     */
                    public VideoBuilder() {
                        media = Internal.newMutableList();
                        eventStarts = Internal.newMutableList();
                        eventMidPoints = Internal.newMutableList();
                        eventCompletes = Internal.newMutableList();
                    }

                    public VideoBuilder setDuration(Integer duration) {
                        this.duration = duration;
                        return this;
                    }

                    @Override
                    public Video build() {
                        return new Video(media, duration, eventStarts, eventMidPoints, eventCompletes, buildUnknownFields());
                    }
                }

                private static final class ProtoAdapter_Video extends ProtoAdapter<Video> {
                    ProtoAdapter_Video() {
                        super(FieldEncoding.LENGTH_DELIMITED, Video.class);
                    }

                    @Override
                    public int encodedSize(Video value) {
                        // Repeated fields are summed one tagged record per element, and duration
                        // counts only when non-null. The total must match what encode writes,
                        // because the enclosing Ad's length prefix depends on it.
                        return Media.ADAPTER.asRepeated().encodedSizeWithTag(1, value.media)
                                + (value.duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.duration) : 0)
                                + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.eventStarts)
                                + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.eventMidPoints)
                                + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.eventCompletes)
                                + value.unknownFields().size();
                    }

                    @Override
                    public void encode(ProtoWriter writer, Video value) throws IOException {
                        // Writes in tag order: each Media as a tag-1 record, then duration, then
                        // the three string lists, then the raw unknown fields.
                        if (value.media != null) Media.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.media);
                        if (value.duration != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.duration);
                        if (value.eventStarts != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.eventStarts);
                        if (value.eventMidPoints != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.eventMidPoints);
                        if (value.eventCompletes != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.eventCompletes);
                        writer.writeBytes(value.unknownFields());
                    }

                    @Override
                    public Video decode(ProtoReader reader) throws IOException {
                        // Each tag-1 record is decoded by Media.ADAPTER, which opens and closes
                        // its own nested scope. The loop here therefore sees only Video's own
                        // tags, and a repeated tag 2 keeps the last duration.
                        VideoBuilder builder = new VideoBuilder();
                        long token = reader.beginMessage();
                        for (int tag; (tag = reader.nextTag()) != -1;) {
                            switch (tag) {
                                case 1: builder.media.add(Media.ADAPTER.decode(reader)); break;
                                case 2: builder.setDuration(ProtoAdapter.INT32.decode(reader)); break;
                                case 3: builder.eventStarts.add(ProtoAdapter.STRING.decode(reader)); break;
                                case 4: builder.eventMidPoints.add(ProtoAdapter.STRING.decode(reader)); break;
                                case 5: builder.eventCompletes.add(ProtoAdapter.STRING.decode(reader)); break;
                                default: {
                                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                    Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                    builder.addUnknownField(tag, fieldEncoding, value);
                                }
                            }
                        }
                        reader.endMessage(token);
                        return builder.build();
                    }

                    @Override
                    public Video redact(Video value) {
                        // Redacts each Media and drops unknown fields. duration and the three
                        // string lists are kept unchanged.
                        VideoBuilder builder = value.newBuilder();
                        Internal.redactElements(builder.media, Media.ADAPTER);
                        builder.clearUnknownFields();
                        return builder.build();
                    }
                }

                /**
                 * One element of Video.media. All six fields are optional, so any subset can be
                 * built, decoded and encoded.
                 */
                public static final class Media extends Message<Media, Media.MediaBuilder> {
                    private static final long serialVersionUID = 0L;

                    public static final ProtoAdapter<Media> ADAPTER = new ProtoAdapter_Media();

                    /**
                     * None of the four zero constants is applied by decode or build here; absent
                     * INT32 tags stay null.
                     */
                    public static final Integer DEFAULT_DELIVERY = 0;

                    public static final Integer DEFAULT_BITRATE = 0;

                    public static final Integer DEFAULT_WIDTH = 0;

                    public static final Integer DEFAULT_HEIGHT = 0;

                    @WireField(
                            tag = 1,
                            adapter = "com.squareup.wire.ProtoAdapter#INT32"
                    )
                    public final Integer delivery;

                    @WireField(
                            tag = 2,
                            adapter = "com.squareup.wire.ProtoAdapter#STRING"
                    )
                    public final String type;

                    @WireField(
                            tag = 3,
                            adapter = "com.squareup.wire.ProtoAdapter#INT32"
                    )
                    public final Integer bitrate;

                    @WireField(
                            tag = 4,
                            adapter = "com.squareup.wire.ProtoAdapter#INT32"
                    )
                    public final Integer width;

                    @WireField(
                            tag = 5,
                            adapter = "com.squareup.wire.ProtoAdapter#INT32"
                    )
                    public final Integer height;

                    /**
                     * 视频素材url
                     */
                    @WireField(
                            tag = 6,
                            adapter = "com.squareup.wire.ProtoAdapter#STRING"
                    )
                    public final String url;

                    /**
                     * No validation, because no field is required.
                     */
                    public Media(Integer delivery, String type, Integer bitrate, Integer width, Integer height, String url, okio.ByteString unknownFields) {
                        super(ADAPTER, unknownFields);
                        this.delivery = delivery;
                        this.type = type;
                        this.bitrate = bitrate;
                        this.width = width;
                        this.height = height;
                        this.url = url;
                    }

                    @Override
                    public MediaBuilder newBuilder() {
                        MediaBuilder builder = new MediaBuilder();
                        builder.delivery = delivery;
                        builder.type = type;
                        builder.bitrate = bitrate;
                        builder.width = width;
                        builder.height = height;
                        builder.url = url;
                        builder.addUnknownFields(unknownFields());
                        return builder;
                    }

                    @Override
                    public boolean equals(Object other) {
                        if (other == this) return true;
                        if (!(other instanceof Media)) return false;
                        Media o = (Media) other;
                        // Compares unknown fields and all six fields; a null field equals only
                        // another null.
                        return Internal.equals(unknownFields(), o.unknownFields())
                                && Internal.equals(delivery, o.delivery)
                                && Internal.equals(type, o.type)
                                && Internal.equals(bitrate, o.bitrate)
                                && Internal.equals(width, o.width)
                                && Internal.equals(height, o.height)
                                && Internal.equals(url, o.url);
                    }

                    @Override
                    public int hashCode() {
                        // Example: with only width 640 and height 480 set and unknown-field hash
                        // h, the steps give ((((h*37+0)*37+0)*37+0)*37+640)*37+480, multiplied by
                        // 37 once more for the null url, all with int wrap-around.
                        int result = hashCode;
                        if (result == 0) {
                            result = unknownFields().hashCode();
                            result = result * 37 + (delivery != null ? delivery.hashCode() : 0);
                            result = result * 37 + (type != null ? type.hashCode() : 0);
                            result = result * 37 + (bitrate != null ? bitrate.hashCode() : 0);
                            result = result * 37 + (width != null ? width.hashCode() : 0);
                            result = result * 37 + (height != null ? height.hashCode() : 0);
                            result = result * 37 + (url != null ? url.hashCode() : 0);
                            hashCode = result;
                        }
                        return result;
                    }

                    @Override
                    public String toString() {
                        // Only non-null fields are printed. Example: width 640 and height 480
                        // alone print as "Media{width=640, height=480}", and an empty Media prints
                        // as "Media{}".
                        StringBuilder builder = new StringBuilder();
                        if (delivery != null) builder.append(", delivery=").append(delivery);
                        if (type != null) builder.append(", type=").append(type);
                        if (bitrate != null) builder.append(", bitrate=").append(bitrate);
                        if (width != null) builder.append(", width=").append(width);
                        if (height != null) builder.append(", height=").append(height);
                        if (url != null) builder.append(", url=").append(url);
                        return builder.replace(0, 2, "Media{").append('}').toString();
                    }

                    /**
                     * Every field has a setter and there are no lists, so the no-argument
                     * constructor has nothing to initialise.
                     */
                    public static final class MediaBuilder extends Message.Builder<Media, MediaBuilder> {
                        public Integer delivery;

                        public String type;

                        public Integer bitrate;

                        public Integer width;

                        public Integer height;

                        public String url;

                        public MediaBuilder() {
                        }

                        public MediaBuilder setDelivery(Integer delivery) {
                            this.delivery = delivery;
                            return this;
                        }

                        public MediaBuilder setType(String type) {
                            this.type = type;
                            return this;
                        }

                        public MediaBuilder setBitrate(Integer bitrate) {
                            this.bitrate = bitrate;
                            return this;
                        }

                        public MediaBuilder setWidth(Integer width) {
                            this.width = width;
                            return this;
                        }

                        public MediaBuilder setHeight(Integer height) {
                            this.height = height;
                            return this;
                        }

                        /**
                         * 视频素材url
                         */
                        public MediaBuilder setUrl(String url) {
                            this.url = url;
                            return this;
                        }

                        @Override
                        public Media build() {
                            return new Media(delivery, type, bitrate, width, height, url, buildUnknownFields());
                        }
                    }

                    private static final class ProtoAdapter_Media extends ProtoAdapter<Media> {
                        ProtoAdapter_Media() {
                            super(FieldEncoding.LENGTH_DELIMITED, Media.class);
                        }

                        @Override
                        public int encodedSize(Media value) {
                            // Every field is optional and contributes only when non-null, followed
                            // by the unknown-field byte count. A Media with no fields and no
                            // unknown fields sizes to 0.
                            return (value.delivery != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.delivery) : 0)
                                    + (value.type != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.type) : 0)
                                    + (value.bitrate != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.bitrate) : 0)
                                    + (value.width != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.width) : 0)
                                    + (value.height != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.height) : 0)
                                    + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.url) : 0)
                                    + value.unknownFields().size();
                        }

                        @Override
                        public void encode(ProtoWriter writer, Media value) throws IOException {
                            // Writes each non-null field with its tag in order 1 to 6, then the
                            // raw unknown fields, so the bytes match encodedSize.
                            if (value.delivery != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.delivery);
                            if (value.type != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type);
                            if (value.bitrate != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.bitrate);
                            if (value.width != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.width);
                            if (value.height != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.height);
                            if (value.url != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.url);
                            writer.writeBytes(value.unknownFields());
                        }

                        @Override
                        public Media decode(ProtoReader reader) throws IOException {
                            // Each known tag calls its setter, so a repeated scalar tag keeps the
                            // last value read. Unknown tags are preserved as they are in the other
                            // adapters.
                            MediaBuilder builder = new MediaBuilder();
                            long token = reader.beginMessage();
                            for (int tag; (tag = reader.nextTag()) != -1;) {
                                switch (tag) {
                                    case 1: builder.setDelivery(ProtoAdapter.INT32.decode(reader)); break;
                                    case 2: builder.setType(ProtoAdapter.STRING.decode(reader)); break;
                                    case 3: builder.setBitrate(ProtoAdapter.INT32.decode(reader)); break;
                                    case 4: builder.setWidth(ProtoAdapter.INT32.decode(reader)); break;
                                    case 5: builder.setHeight(ProtoAdapter.INT32.decode(reader)); break;
                                    case 6: builder.setUrl(ProtoAdapter.STRING.decode(reader)); break;
                                    default: {
                                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                        builder.addUnknownField(tag, fieldEncoding, value);
                                    }
                                }
                            }
                            reader.endMessage(token);
                            return builder.build();
                        }

                        @Override
                        public Media redact(Media value) {
                            MediaBuilder builder = value.newBuilder();
                            builder.clearUnknownFields();
                            return builder.build();
                        }
                    }
                }
            }

            /**
             * Handles Ad on the wire, and delegates tags 9 and 10 to Video.ADAPTER and
             * NativeAd.ADAPTER.
             */
            private static final class ProtoAdapter_Ad extends ProtoAdapter<Ad> {
                ProtoAdapter_Ad() {
                    super(FieldEncoding.LENGTH_DELIMITED, Ad.class);
                }

                @Override
                public int encodedSize(Ad value) {
                    // id is counted without a null check, relying on AdBuilder.build. Nested Video
                    // and NativeAd are sized with encodedSizeWithTag, which includes their tag and
                    // length prefix, so changes inside them change this total.
                    return ProtoAdapter.INT32.encodedSizeWithTag(1, value.id)
                            + (value.adContent != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.adContent) : 0)
                            + (value.creativeType != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.creativeType) : 0)
                            + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(4, value.categories)
                            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.destinationUrls)
                            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.impressionTrackingUrls)
                            + (value.clickThroughUrl != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.clickThroughUrl) : 0)
                            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.clickTrackingUrls)
                            + (value.video != null ? Video.ADAPTER.encodedSizeWithTag(9, value.video) : 0)
                            + (value.nativeAd != null ? NativeAd.ADAPTER.encodedSizeWithTag(10, value.nativeAd) : 0)
                            + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(11, value.apiFrameworks)
                            + (value.dealId != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.dealId) : 0)
                            + (value.campaignDate != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.campaignDate) : 0)
                            + (value.creativeId != null ? ProtoAdapter.STRING.encodedSizeWithTag(14, value.creativeId) : 0)
                            + (value.adSource != null ? ProtoAdapter.STRING.encodedSizeWithTag(15, value.adSource) : 0)
                            + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, Ad value) throws IOException {
                    // Writes id unconditionally, then every other non-null field in tag order 2 to
                    // 15, then the raw unknown-field bytes. This mirrors encodedSize term by term.
                    ProtoAdapter.INT32.encodeWithTag(writer, 1, value.id);
                    if (value.adContent != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.adContent);
                    if (value.creativeType != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.creativeType);
                    if (value.categories != null) ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 4, value.categories);
                    if (value.destinationUrls != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.destinationUrls);
                    if (value.impressionTrackingUrls != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.impressionTrackingUrls);
                    if (value.clickThroughUrl != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.clickThroughUrl);
                    if (value.clickTrackingUrls != null) ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.clickTrackingUrls);
                    if (value.video != null) Video.ADAPTER.encodeWithTag(writer, 9, value.video);
                    if (value.nativeAd != null) NativeAd.ADAPTER.encodeWithTag(writer, 10, value.nativeAd);
                    if (value.apiFrameworks != null) ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 11, value.apiFrameworks);
                    if (value.dealId != null) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.dealId);
                    if (value.campaignDate != null) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.campaignDate);
                    if (value.creativeId != null) ProtoAdapter.STRING.encodeWithTag(writer, 14, value.creativeId);
                    if (value.adSource != null) ProtoAdapter.STRING.encodeWithTag(writer, 15, value.adSource);
                    writer.writeBytes(value.unknownFields());
                }

                @Override
                public Ad decode(ProtoReader reader) throws IOException {
                    // Example: tags 1, 6, 6, 9 set the id, append two impression tracking URLs in
                    // input order and decode one Video. A second tag-9 record would replace the
                    // first Video, because setVideo overwrites. Missing tag 1 makes the final
                    // build throw.
                    AdBuilder builder = new AdBuilder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1;) {
                        switch (tag) {
                            case 1: builder.setId(ProtoAdapter.INT32.decode(reader)); break;
                            case 2: builder.setAdContent(ProtoAdapter.STRING.decode(reader)); break;
                            case 3: builder.setCreativeType(ProtoAdapter.INT32.decode(reader)); break;
                            case 4: builder.categories.add(ProtoAdapter.INT32.decode(reader)); break;
                            case 5: builder.destinationUrls.add(ProtoAdapter.STRING.decode(reader)); break;
                            case 6: builder.impressionTrackingUrls.add(ProtoAdapter.STRING.decode(reader)); break;
                            case 7: builder.setClickThroughUrl(ProtoAdapter.STRING.decode(reader)); break;
                            case 8: builder.clickTrackingUrls.add(ProtoAdapter.STRING.decode(reader)); break;
                            case 9: builder.setVideo(Video.ADAPTER.decode(reader)); break;
                            case 10: builder.setNativeAd(NativeAd.ADAPTER.decode(reader)); break;
                            case 11: builder.apiFrameworks.add(ProtoAdapter.INT32.decode(reader)); break;
                            case 12: builder.setDealId(ProtoAdapter.STRING.decode(reader)); break;
                            case 13: builder.setCampaignDate(ProtoAdapter.STRING.decode(reader)); break;
                            case 14: builder.setCreativeId(ProtoAdapter.STRING.decode(reader)); break;
                            case 15: builder.setAdSource(ProtoAdapter.STRING.decode(reader)); break;
                            default: {
                                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                builder.addUnknownField(tag, fieldEncoding, value);
                            }
                        }
                    }
                    reader.endMessage(token);
                    return builder.build();
                }

                @Override
                public Ad redact(Ad value) {
                    // Replaces video and nativeAd with redacted copies when present and removes
                    // unknown fields. The scalar strings and lists are kept, and build re-checks
                    // id, which is already set.
                    AdBuilder builder = value.newBuilder();
                    if (builder.video != null) builder.video = Video.ADAPTER.redact(builder.video);
                    if (builder.nativeAd != null) builder.nativeAd = NativeAd.ADAPTER.redact(builder.nativeAd);
                    builder.clearUnknownFields();
                    return builder.build();
                }
            }

            /**
             * The nested message behind Ad.nativeAd: a list of name/value Attr entries plus an
             * optional templateId.
             */
            public static final class NativeAd extends Message<NativeAd, NativeAd.NativeAdBuilder> {
                private static final long serialVersionUID = 0L;

                public static final ProtoAdapter<NativeAd> ADAPTER = new ProtoAdapter_NativeAd();

                /**
                 * Decode leaves templateId null when tag 2 is absent; this zero is not applied
                 * here.
                 */
                public static final Integer DEFAULT_TEMPLATE_ID = 0;

                @WireField(
                        tag = 1,
                        adapter = "Tanx.Response$Seat$Ad$NativeAd$Attr#ADAPTER",
                        label = WireField.Label.REPEATED
                )
                public final List<Attr> attrs;

                @WireField(
                        tag = 2,
                        adapter = "com.squareup.wire.ProtoAdapter#INT32"
                )
                public final Integer templateId;

                /**
                 * Both fields are optional, so no check is made here or in NativeAdBuilder.build.
                 */
                public NativeAd(List<Attr> attrs, Integer templateId, okio.ByteString unknownFields) {
                    super(ADAPTER, unknownFields);
                    this.attrs = Internal.immutableCopyOf("attr", attrs);
                    this.templateId = templateId;
                }

                @Override
                public NativeAdBuilder newBuilder() {
                    NativeAdBuilder builder = new NativeAdBuilder();
                    builder.attrs = Internal.copyOf("attr", attrs);
                    builder.templateId = templateId;
                    builder.addUnknownFields(unknownFields());
                    return builder;
                }

                @Override
                public boolean equals(Object other) {
                    if (other == this) return true;
                    if (!(other instanceof NativeAd)) return false;
                    NativeAd o = (NativeAd) other;
                    // Compares unknown fields, the attrs list (by order and Attr.equals) and
                    // templateId.
                    return Internal.equals(unknownFields(), o.unknownFields())
                            && Internal.equals(attrs, o.attrs)
                            && Internal.equals(templateId, o.templateId);
                }

                @Override
                public int hashCode() {
                    // Example: an empty attrs list (1) and templateId 2 with unknown-field hash h
                    // give (h*37+1)*37+2 = 1369h+39, with int wrap-around.
                    int result = hashCode;
                    if (result == 0) {
                        result = unknownFields().hashCode();
                        result = result * 37 + (attrs != null ? attrs.hashCode() : 1);
                        result = result * 37 + (templateId != null ? templateId.hashCode() : 0);
                        hashCode = result;
                    }
                    return result;
                }

                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    // Example: templateId 2 with no attrs prints as "NativeAd{attr=[],
                    // template_id=2}".
                    if (attrs != null) builder.append(", attr=").append(attrs);
                    if (templateId != null) builder.append(", template_id=").append(templateId);
                    return builder.replace(0, 2, "NativeAd{").append('}').toString();
                }

                /**
                 * templateId has a setter; attrs is a public list that decode and callers add to
                 * directly.
                 */
                public static final class NativeAdBuilder extends Message.Builder<NativeAd, NativeAdBuilder> {
                    public List<Attr> attrs;

                    public Integer templateId;

                    /**
                     * attrs starts empty so decode can append the first tag-1 record.
                     */
                    public NativeAdBuilder() {
                        attrs = Internal.newMutableList();
                    }

                    public NativeAdBuilder setTemplateId(Integer templateId) {
                        this.templateId = templateId;
                        return this;
                    }

                    @Override
                    public NativeAd build() {
                        return new NativeAd(attrs, templateId, buildUnknownFields());
                    }
                }

                /**
                 * One name/value pair of NativeAd.attrs. Both fields are REQUIRED, and
                 * AttrBuilder.build enforces this.
                 */
                public static final class Attr extends Message<Attr, Attr.AttrBuilder> {
                    private static final long serialVersionUID = 0L;

                    public static final ProtoAdapter<Attr> ADAPTER = new ProtoAdapter_Attr();

                    /**
                     * 属性名字
                     */
                    @WireField(
                            tag = 1,
                            adapter = "com.squareup.wire.ProtoAdapter#STRING",
                            label = WireField.Label.REQUIRED
                    )
                    public final String name;

                    /**
                     * 属性值
                     */
                    @WireField(
                            tag = 2,
                            adapter = "com.squareup.wire.ProtoAdapter#STRING",
                            label = WireField.Label.REQUIRED
                    )
                    public final String value;

                    /**
                     * Stores both strings without checking them; the check that both are non-null
                     * lives in AttrBuilder.build.
                     */
                    public Attr(String name, String value, okio.ByteString unknownFields) {
                        super(ADAPTER, unknownFields);
                        this.name = name;
                        this.value = value;
                    }

                    @Override
                    public AttrBuilder newBuilder() {
                        AttrBuilder builder = new AttrBuilder();
                        builder.name = name;
                        builder.value = value;
                        builder.addUnknownFields(unknownFields());
                        return builder;
                    }

                    @Override
                    public boolean equals(Object other) {
                        if (other == this) return true;
                        if (!(other instanceof Attr)) return false;
                        Attr o = (Attr) other;
                        // Compares unknown fields, name and value.
                        return Internal.equals(unknownFields(), o.unknownFields())
                                && Internal.equals(name, o.name)
                                && Internal.equals(value, o.value);
                    }

                    @Override
                    public int hashCode() {
                        // Example: name "a" (String hash 97) and value "b" (hash 98) with
                        // unknown-field hash h give (h*37+97)*37+98 = 1369h+3687.
                        int result = hashCode;
                        if (result == 0) {
                            result = unknownFields().hashCode();
                            result = result * 37 + (name != null ? name.hashCode() : 0);
                            result = result * 37 + (value != null ? value.hashCode() : 0);
                            hashCode = result;
                        }
                        return result;
                    }

                    @Override
                    public String toString() {
                        // Example: name "a" and value "b" print as "Attr{name=a, value=b}".
                        StringBuilder builder = new StringBuilder();
                        if (name != null) builder.append(", name=").append(name);
                        if (value != null) builder.append(", value=").append(value);
                        return builder.replace(0, 2, "Attr{").append('}').toString();
                    }

                    /**
                     * Both setters only store their argument; the required check runs in build.
                     */
                    public static final class AttrBuilder extends Message.Builder<Attr, AttrBuilder> {
                        public String name;

                        public String value;

                        public AttrBuilder() {
                        }

                        /**
                         * 属性名字
                         */
                        public AttrBuilder setName(String name) {
                            this.name = name;
                            return this;
                        }

                        /**
                         * 属性值
                         */
                        public AttrBuilder setValue(String value) {
                            this.value = value;
                            return this;
                        }

                        @Override
                        public Attr build() {
                            // One condition covers either or both fields being missing. Both value
                            // and label pairs are passed to Internal.missingRequiredFields, and
                            // the exception it returns is thrown before construction.
                            if (name == null || value == null) {
                                throw Internal.missingRequiredFields(name, "name",
                                        value, "value");
                            }
                            return new Attr(name, value, buildUnknownFields());
                        }
                    }

                    /**
                     * Handles Attr on the wire; NativeAd.ADAPTER calls it once for each tag-1
                     * record.
                     */
                    private static final class ProtoAdapter_Attr extends ProtoAdapter<Attr> {
                        ProtoAdapter_Attr() {
                            super(FieldEncoding.LENGTH_DELIMITED, Attr.class);
                        }

                        @Override
                        public int encodedSize(Attr value) {
                            // Both fields are counted unconditionally, relying on build having
                            // rejected a null name or value.
                            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.value)
                                    + value.unknownFields().size();
                        }

                        @Override
                        public void encode(ProtoWriter writer, Attr value) throws IOException {
                            // Writes name and then value with no null checks, matching
                            // encodedSize, and then the raw unknown fields.
                            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
                            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
                            writer.writeBytes(value.unknownFields());
                        }

                        @Override
                        public Attr decode(ProtoReader reader) throws IOException {
                            // Tags 1 and 2 overwrite when they repeat. If either tag is missing,
                            // build throws, which stops decoding of the enclosing NativeAd, Ad,
                            // Seat and Response.
                            AttrBuilder builder = new AttrBuilder();
                            long token = reader.beginMessage();
                            for (int tag; (tag = reader.nextTag()) != -1;) {
                                switch (tag) {
                                    case 1: builder.setName(ProtoAdapter.STRING.decode(reader)); break;
                                    case 2: builder.setValue(ProtoAdapter.STRING.decode(reader)); break;
                                    default: {
                                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                        builder.addUnknownField(tag, fieldEncoding, value);
                                    }
                                }
                            }
                            reader.endMessage(token);
                            return builder.build();
                        }

                        @Override
                        public Attr redact(Attr value) {
                            // Has no nested messages, so this only removes unknown fields; name
                            // and value are kept.
                            AttrBuilder builder = value.newBuilder();
                            builder.clearUnknownFields();
                            return builder.build();
                        }
                    }
                }

                /**
                 * Handles NativeAd on the wire and delegates each tag-1 record to Attr.ADAPTER.
                 */
                private static final class ProtoAdapter_NativeAd extends ProtoAdapter<NativeAd> {
                    ProtoAdapter_NativeAd() {
                        super(FieldEncoding.LENGTH_DELIMITED, NativeAd.class);
                    }

                    @Override
                    public int encodedSize(NativeAd value) {
                        // Sums one tagged record per Attr, adds templateId only when non-null, and
                        // adds the unknown-field bytes. The total must match encode, because Ad's
                        // length prefix for tag 10 is built from it.
                        return Attr.ADAPTER.asRepeated().encodedSizeWithTag(1, value.attrs)
                                + (value.templateId != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.templateId) : 0)
                                + value.unknownFields().size();
                    }

                    @Override
                    public void encode(ProtoWriter writer, NativeAd value) throws IOException {
                        // Writes each Attr as a tag-1 record, then templateId if present, then the
                        // raw unknown fields.
                        if (value.attrs != null) Attr.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.attrs);
                        if (value.templateId != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.templateId);
                        writer.writeBytes(value.unknownFields());
                    }

                    @Override
                    public NativeAd decode(ProtoReader reader) throws IOException {
                        // Each tag-1 record appends a decoded Attr and tag 2 overwrites
                        // templateId. Unknown tags are preserved.
                        NativeAdBuilder builder = new NativeAdBuilder();
                        long token = reader.beginMessage();
                        for (int tag; (tag = reader.nextTag()) != -1;) {
                            switch (tag) {
                                case 1: builder.attrs.add(Attr.ADAPTER.decode(reader)); break;
                                case 2: builder.setTemplateId(ProtoAdapter.INT32.decode(reader)); break;
                                default: {
                                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                    Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                    builder.addUnknownField(tag, fieldEncoding, value);
                                }
                            }
                        }
                        reader.endMessage(token);
                        return builder.build();
                    }

                    @Override
                    public NativeAd redact(NativeAd value) {
                        // Redacts every Attr and removes unknown fields; templateId is kept.
                        NativeAdBuilder builder = value.newBuilder();
                        Internal.redactElements(builder.attrs, Attr.ADAPTER);
                        builder.clearUnknownFields();
                        return builder.build();
                    }
                }
            }
        }
    }
}
