/*
 * Models a request message and its nested parts as immutable Wire protobuf messages. Request holds
 * a required version and id, a list of Impression entries, and optional Site, Device, App and
 * User2 parts, and every nested type follows the same pattern. Each message type has a mutable
 * builder whose build() checks required fields, and a private ProtoAdapter that sizes, writes,
 * reads and redacts that type. On encode, data goes from builder to message to adapter; on decode,
 * it goes from reader to a fresh builder to a built message. Tags the code does not know are kept
 * as unknown bytes, so a decode-then-encode round trip writes them back out.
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
 * Top-level message. version (tag 1) and id (tag 2) are required, so any Request that comes out of
 * RequestBuilder.build() has both set. Every other field may be null and is then left off the
 * wire. Instances are immutable: to change one, call toBuilder(), edit the builder, and build()
 * again.
 */
public final class Request extends Message<Request, Request.RequestBuilder> {
    private static final long serialVersionUID = 0L;
    /**
     * Shared adapter handed to the Message constructor, so Message-level encoding of any Request
     * goes through RequestAdapter below. Nested types reach their own adapters the same way
     * through their ADAPTER fields.
     */
    public static final ProtoAdapter<Request> ADAPTER = new RequestAdapter();

    /**
     * Decode leaves an absent field null and does not substitute this value, so a caller that
     * wants 0 as a fallback must apply it itself.
     */
    public static final Integer DEFAULT_VERSION = 0;

    /**
     * https_required has no REQUIRED label, so a built message can carry null here; how null is
     * read is up to whoever reads the field.
     */
    public static final Boolean DEFAULT_HTTPS_REQUIRED = false;

    /**
     * Tag 1, required int32. It is encoded as a varint with no null check in encode, so a version
     * of 5 costs a one-byte key plus a one-byte value, 2 bytes in all.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )

    public final Integer version;

    /**
     * Tag 2, required string. It is written as a key, a length varint and the UTF-8 bytes, so an
     * id of "abc" takes 1 + 1 + 3 = 5 bytes.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )

    public final String id;

    /**
     * Tag 3, repeated. Each Impression is written as its own length-delimited entry under tag 3,
     * and decode appends entries in arrival order, so list order survives a round trip.
     */
    @WireField(
            tag = 3,
            adapter = "Tanx.Request$Impression#ADAPTER",
            label = WireField.Label.REPEATED
    )

    public final List<Impression> imp;

    /**
     * Tags 4 to 7 hold optional nested messages. Each is written only when non-null and costs its
     * key, a length varint, and the nested message's own encodedSize.
     */
    @WireField(
            tag = 4,
            adapter = "Tanx.Request$Site#ADAPTER"
    )

    public final Site site;

    @WireField(
            tag = 5,
            adapter = "Tanx.Request$Device#ADAPTER"
    )

    public final Device device;

    @WireField(
            tag = 6,
            adapter = "Tanx.Request$App#ADAPTER"
    )

    public final App app;

    @WireField(
            tag = 7,
            adapter = "Tanx.Request$User#ADAPTER"
    )

    public final User2 user;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String detected_language;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )

    public final String trace_key;

    /**
     * Tag 10, optional bool. A present value is a one-byte key plus a one-byte varint, so it adds
     * exactly 2 bytes.
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )

    public final Boolean https_required;

    /**
     * Takes every field plus the raw bytes of fields this code has no case for. imp is stored
     * through Internal.immutableCopyOf, so later edits to the list passed in do not reach this
     * message. Required fields are not checked here; only RequestBuilder.build() enforces version
     * and id.
     */
    public Request(Integer version, String id, List<Impression> imp, Site site, Device device, App app, User2 user, String detected_language, String trace_key, Boolean https_required, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.id = id;
        this.imp = Internal.immutableCopyOf("imp", imp);
        this.site = site;
        this.device = device;
        this.app = app;
        this.user = user;
        this.detected_language = detected_language;
        this.trace_key = trace_key;
        this.https_required = https_required;
    }

    /**
     * Meets Message's raw-typed builder contract by returning the same typed builder that
     * toBuilder() makes.
     */
    @Override
    public Message.Builder newBuilder() {
        return toBuilder();
    }

    /**
     * Copies every field into a fresh builder. imp goes through Internal.copyOf, so the builder
     * gets a mutable list of its own and adding to it cannot touch this message. The unknown bytes
     * are carried over as well, so a rebuilt message still writes them.
     */
    public RequestBuilder toBuilder() {
        RequestBuilder builder = new RequestBuilder();
        builder.version = version;
        builder.id = id;
        builder.imp = Internal.copyOf("imp", imp);
        builder.site = site;
        builder.device = device;
        builder.app = app;
        builder.user = user;
        builder.detected_language = detected_language;
        builder.trace_key = trace_key;
        builder.https_required = https_required;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two requests are equal only when the unknown bytes and all ten fields match. A request
     * decoded from bytes that had an extra unknown tag is therefore not equal to one built without
     * it, even if every known field matches.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Request)) return false;
        Request o = (Request) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(version, o.version)
                && Internal.equals(id, o.id)
                && Internal.equals(imp, o.imp)
                && Internal.equals(site, o.site)
                && Internal.equals(device, o.device)
                && Internal.equals(app, o.app)
                && Internal.equals(user, o.user)
                && Internal.equals(detected_language, o.detected_language)
                && Internal.equals(trace_key, o.trace_key)
                && Internal.equals(https_required, o.https_required);
    }

    /**
     * Computed once and cached in Message's hashCode field. The value starts from the unknown
     * bytes' hash, and each field is folded in as result * 37 + fieldHash, with a null scalar
     * adding 0 and a null list adding 1. For example, a running value of 2 followed by version 5
     * gives 2 * 37 + 5 = 79. If the final result happens to be 0, it is recomputed on each call
     * and gives the same answer.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (id != null ? id.hashCode() : 0);
            result = result * 37 + (imp != null ? imp.hashCode() : 1);
            result = result * 37 + (site != null ? site.hashCode() : 0);
            result = result * 37 + (device != null ? device.hashCode() : 0);
            result = result * 37 + (app != null ? app.hashCode() : 0);
            result = result * 37 + (user != null ? user.hashCode() : 0);
            result = result * 37 + (detected_language != null ? detected_language.hashCode() : 0);
            result = result * 37 + (trace_key != null ? trace_key.hashCode() : 0);
            result = result * 37 + (https_required != null ? https_required.hashCode() : 0);
            // The cache is written only after the full fold. All fields are final, so the cached
            // value cannot go out of date.
            hashCode = result;
        }
        return result;
    }

    /**
     * Each non-null field is appended with a leading ", ", and then the first two characters are
     * replaced by "Request{" to remove the first separator. For version 1 and id "a", the text
     * goes from ", version=1, id=a" to "Request{version=1, id=a}". If nothing were appended,
     * replace on the empty builder would still give "Request{}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (version != null) builder.append(", version=").append(version);
        if (id != null) builder.append(", id=").append(id);
        if (imp != null) builder.append(", imp=").append(imp);
        if (site != null) builder.append(", site=").append(site);
        if (device != null) builder.append(", device=").append(device);
        if (app != null) builder.append(", app=").append(app);
        if (user != null) builder.append(", user=").append(user);
        if (detected_language != null) builder.append(", detected_language=").append(detected_language);
        if (trace_key != null) builder.append(", trace_key=").append(trace_key);
        if (https_required != null) builder.append(", https_required=").append(https_required);
        return builder.replace(0, 2, "Request{").append('}').toString();
    }

    /**
     * Mutable staging area for a Request. Its fields are public, so decode and callers may assign
     * them directly, and its setters return this so calls can be chained. Nothing is validated
     * until build().
     */
    public static final class RequestBuilder extends Message.Builder <Request, RequestBuilder> {
        public Integer version;

        public String id;

        public List<Impression> imp;

        public Site site;

        public Device device;

        public App app;

        public User2 user;

        public String detected_language;

        public String trace_key;

        public Boolean https_required;

        public RequestBuilder() {
            // imp starts as an empty mutable list, so decode can call builder.imp.add for each
            // tag-3 entry without a null check.
            imp = Internal.newMutableList();
        }

        public RequestBuilder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public RequestBuilder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Rejects null elements up front with Internal.checkElementsNotNull, then keeps the
         * caller's list itself rather than a copy. The immutable copy is taken only in build(), so
         * edits the caller makes before build() still count.
         */
        public RequestBuilder setImp(List<Impression> imp) {
            Internal.checkElementsNotNull(imp);
            this.imp = imp;
            return this;
        }

        public RequestBuilder setSite(Site site) {
            this.site = site;
            return this;
        }

        public RequestBuilder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public RequestBuilder setApp(App app) {
            this.app = app;
            return this;
        }

        public RequestBuilder setUser(User2 user) {
            this.user = user;
            return this;
        }

        public RequestBuilder setDetectedLanguage(String detected_language) {
            this.detected_language = detected_language;
            return this;
        }

        public RequestBuilder setTraceKey(String trace_key) {
            this.trace_key = trace_key;
            return this;
        }

        public RequestBuilder setHttpsRequired(Boolean https_required) {
            this.https_required = https_required;
            return this;
        }

        /**
         * Throws the exception built by Internal.missingRequiredFields when version or id is null,
         * naming whichever field is missing. Decode also ends here, so this is how bytes that lack
         * tag 1 or tag 2 are reported. buildUnknownFields() turns the buffered unknown tags into
         * the bytes the message keeps.
         */
        @Override
        public Request build() {
            if (version == null || id == null) {
                throw Internal.missingRequiredFields(version, "version", id, "id");
            }
            return new Request(version, id, imp, site, device, app, user, detected_language, trace_key, https_required, super.buildUnknownFields());
        }
    }

    /**
     * Turns a Request into protobuf bytes and back. encodedSize and encode must agree field by
     * field, because a nested message is written after a length prefix taken from encodedSize. A
     * field counted in one but not written by the other would throw off every byte that follows.
     */
    private static final class RequestAdapter extends ProtoAdapter<Request> {
        RequestAdapter() {
            // LENGTH_DELIMITED means that a Request embedded in another message is written as a
            // key, a byte length, and then the body.
            super(FieldEncoding.LENGTH_DELIMITED, Request.class);
        }

        @Override
        public int encodedSize(Request value) {
            // Adds up each field's key-plus-value size, skipping null optional fields, then adds
            // the raw unknown bytes. The required fields are counted without a null check,
            // matching encode. imp goes to the repeated adapter, which sums one tagged entry per
            // element, so an empty list adds 0.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.version)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.id)
                    + Impression.ADAPTER.asRepeated().encodedSizeWithTag(3, value.imp)
                    + (value.site != null ? Site.ADAPTER.encodedSizeWithTag(4, value.site) : 0)
                    + (value.device != null ? Device.ADAPTER.encodedSizeWithTag(5, value.device) : 0)
                    + (value.app != null ? App.ADAPTER.encodedSizeWithTag(6, value.app) : 0)
                    + (value.user != null ? User2.ADAPTER.encodedSizeWithTag(7, value.user) : 0)
                    + (value.detected_language != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.detected_language) : 0)
                    + (value.trace_key != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.trace_key) : 0)
                    + (value.https_required != null ? ProtoAdapter.BOOL.encodedSizeWithTag(10, value.https_required) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Request value) throws IOException {
            // Fields are written in ascending tag order, and the unknown bytes are appended last,
            // unchanged. version and id are written without a null check because build() has
            // already rejected nulls there.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.version);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.id);
            if (value.imp != null) {
                Impression.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.imp);
            }
            if (value.site != null) {
                Site.ADAPTER.encodeWithTag(writer, 4, value.site);
            }
            if (value.device != null) {
                Device.ADAPTER.encodeWithTag(writer, 5, value.device);
            }
            if (value.app != null) {
                App.ADAPTER.encodeWithTag(writer, 6, value.app);
            }
            if (value.user != null) {
                User2.ADAPTER.encodeWithTag(writer, 7, value.user);
            }
            if (value.detected_language != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.detected_language);
            }
            if (value.trace_key != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.trace_key);
            }
            if (value.https_required != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.https_required);
            }
            // Writing the unknown bytes last keeps fields this code has no case for in the output,
            // so passing a decoded Request along does not drop them.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Request decode(ProtoReader reader) throws IOException {
            // Reads tags until nextTag reports -1, the end of this message. Each known tag goes to
            // a setter, or to imp.add for tag 3, and build() then enforces the required fields. A
            // scalar tag seen twice keeps its last value, because the setter overwrites it, while
            // imp entries accumulate.
            RequestBuilder builder = new RequestBuilder();
            // beginMessage returns a token that marks this message's bounds. The token must be
            // passed to endMessage after the loop, so the reader can resume the enclosing message
            // at the right position.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.setVersion(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.setId(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.imp.add(Impression.ADAPTER.decode(reader)); break;
                    case 4: builder.setSite(Site.ADAPTER.decode(reader)); break;
                    case 5: builder.setDevice(Device.ADAPTER.decode(reader)); break;
                    case 6: builder.setApp(App.ADAPTER.decode(reader)); break;
                    case 7: builder.setUser(User2.ADAPTER.decode(reader)); break;
                    case 8: builder.setDetectedLanguage(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.setTraceKey(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.setHttpsRequired(ProtoAdapter.BOOL.decode(reader)); break;
                    default: {
                        // Unknown tags are read in raw form using the wire encoding of the field
                        // just read, and stored on the builder so encode can write them back.
                        // Without this step, any tag this code has no case for would be lost on a
                        // round trip.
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
        public Request redact(Request value) {
            // Returns a copy with unknown fields removed and each nested message redacted by its
            // own adapter. None of the known fields here is marked redacted, so their values pass
            // through unchanged. Null nested parts are skipped. Each imp entry is replaced by its
            // redacted form inside the builder's copied list, so the original message is
            // untouched.
            RequestBuilder builder = value.toBuilder();
            Internal.redactElements(builder.imp, Impression.ADAPTER);
            if (builder.site != null) builder.site = Site.ADAPTER.redact(builder.site);
            if (builder.device != null) builder.device = Device.ADAPTER.redact(builder.device);
            if (builder.app != null) builder.app = App.ADAPTER.redact(builder.app);
            if (builder.user != null) builder.user = User2.ADAPTER.redact(builder.user);
            builder.clearUnknownFields();
            // build() runs again here, so the redacted copy still needs version and id. Both come
            // from the original value, which already passed build(), and redact never clears them.
            return builder.build();
        }
    }

    /**
     * One entry of Request.imp. id (tag 1) and pid (tag 2) are required; the size, position and
     * flag fields are optional. api, deal and native_template_id are repeated fields. Video and
     * Deal are nested messages with their own adapters.
     */
    public static final class Impression extends Message<Impression, Impression.ImpressionBuilder> {
        private static final long serialVersionUID = 0L;
        /**
         * Adapter for Impression, used by Request's adapter for every tag-3 entry.
         */
        public static final ProtoAdapter<Impression> ADAPTER = new ImpressionAdapter();
        public static final Integer DEFAULT_ID = 0;

        public static final Integer DEFAULT_WIDTH = 0;

        public static final Integer DEFAULT_HEIGHT = 0;

        public static final Integer DEFAULT_POS = 0;

        public static final Boolean DEFAULT_IS_FULLSCREEN = false;

        /**
         * DEFAULT_SLOT_NUM is 1, while the other numeric defaults are 0. Decode still leaves an
         * absent slot_num null, so 1 applies only where a caller substitutes it.
         */
        public static final Integer DEFAULT_SLOT_NUM = 1;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32",
                label = WireField.Label.REQUIRED
        )

        public final Integer id;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                label = WireField.Label.REQUIRED
        )

        public final String pid;

        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer width;

        @WireField(
                tag = 4,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer height;

        @WireField(
                tag = 5,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer pos;

        @WireField(
                tag = 6,
                adapter = "Tanx.Request$Impression$Video#ADAPTER"
        )

        public final Video video;

        @WireField(
                tag = 7,
                adapter = "com.squareup.wire.ProtoAdapter#BOOL"
        )

        public final Boolean is_fullscreen;

        /**
         * Tag 8, repeated int32, written unpacked. encode writes one key-and-varint pair per
         * element, and decode adds one element per tag-8 occurrence. Three small values such as 1,
         * 2 and 3 therefore cost 3 × 2 = 6 bytes.
         */
        @WireField(
                tag = 8,
                adapter = "com.squareup.wire.ProtoAdapter#INT32",
                label = WireField.Label.REPEATED
        )

        public final List<Integer> api;

        @WireField(
                tag = 9,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer slot_num;

        /**
         * Tag 10, repeated nested Deal. Each Deal is length-prefixed on its own, and decode builds
         * each one through DealBuilder, so a single entry missing deal_id or min_price makes the
         * whole Impression fail to decode.
         */
        @WireField(
                tag = 10,
                adapter = "Tanx.Request$Impression$Deal#ADAPTER",
                label = WireField.Label.REPEATED
        )

        public final List<Deal> deal;

        @WireField(
                tag = 11,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String campaign_date;

        /**
         * Tag 12, repeated string. Each element is its own tagged, length-prefixed entry, so the
         * list ["a", "bc"] costs (1 + 1 + 1) + (1 + 1 + 2) = 7 bytes.
         */
        @WireField(
                tag = 12,
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                label = WireField.Label.REPEATED
        )

        public final List<String> native_template_id;

        /**
         * All three lists are frozen with Internal.immutableCopyOf under their field names. The
         * scalars and the Video reference are stored as given, and the required id and pid are not
         * checked here.
         */
        public Impression(Integer id, String pid, Integer width, Integer height, Integer pos, Video video, Boolean is_fullscreen, List<Integer> api, Integer slot_num, List<Deal> deal, String campaign_date, List<String> native_template_id, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.id = id;
            this.pid = pid;
            this.width = width;
            this.height = height;
            this.pos = pos;
            this.video = video;
            this.is_fullscreen = is_fullscreen;
            this.api = Internal.immutableCopyOf("api", api);
            this.slot_num = slot_num;
            this.deal = Internal.immutableCopyOf("deal", deal);
            this.campaign_date = campaign_date;
            this.native_template_id = Internal.immutableCopyOf("native_template_id", native_template_id);
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * Each list becomes a fresh mutable copy through Internal.copyOf, so adding to
         * builder.api, builder.deal or builder.native_template_id afterwards leaves this
         * Impression unchanged. video is shared as the same reference; Video has only final
         * fields.
         */
        public ImpressionBuilder toBuilder() {
            ImpressionBuilder builder = new ImpressionBuilder();
            builder.id = id;
            builder.pid = pid;
            builder.width = width;
            builder.height = height;
            builder.pos = pos;
            builder.video = video;
            builder.is_fullscreen = is_fullscreen;
            builder.api = Internal.copyOf("api", api);
            builder.slot_num = slot_num;
            builder.deal = Internal.copyOf("deal", deal);
            builder.campaign_date = campaign_date;
            builder.native_template_id = Internal.copyOf("native_template_id", native_template_id);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Compares the unknown bytes first, then all twelve fields in tag order. Lists compare
         * element by element in order, so the same deals listed in a different order make two
         * impressions unequal.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Impression)) return false;
            Impression o = (Impression) other;
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(id, o.id)
                    && Internal.equals(pid, o.pid)
                    && Internal.equals(width, o.width)
                    && Internal.equals(height, o.height)
                    && Internal.equals(pos, o.pos)
                    && Internal.equals(video, o.video)
                    && Internal.equals(is_fullscreen, o.is_fullscreen)
                    && Internal.equals(api, o.api)
                    && Internal.equals(slot_num, o.slot_num)
                    && Internal.equals(deal, o.deal)
                    && Internal.equals(campaign_date, o.campaign_date)
                    && Internal.equals(native_template_id, o.native_template_id);
        }

        /**
         * Uses the same multiply-by-37 fold as Request, over twelve fields. A null list adds 1,
         * and an empty list also hashes to 1 under the List contract, so null and empty lists fold
         * in the same way.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (id != null ? id.hashCode() : 0);
                result = result * 37 + (pid != null ? pid.hashCode() : 0);
                result = result * 37 + (width != null ? width.hashCode() : 0);
                result = result * 37 + (height != null ? height.hashCode() : 0);
                result = result * 37 + (pos != null ? pos.hashCode() : 0);
                result = result * 37 + (video != null ? video.hashCode() : 0);
                result = result * 37 + (is_fullscreen != null ? is_fullscreen.hashCode() : 0);
                result = result * 37 + (api != null ? api.hashCode() : 1);
                result = result * 37 + (slot_num != null ? slot_num.hashCode() : 0);
                result = result * 37 + (deal != null ? deal.hashCode() : 1);
                result = result * 37 + (campaign_date != null ? campaign_date.hashCode() : 0);
                result = result * 37 + (native_template_id != null ? native_template_id.hashCode() : 1);
                hashCode = result;
            }
            return result;
        }

        /**
         * Lists print with their own toString, so an api of 1 and 2 appears as ", api=[1, 2]"
         * before the leading separator is cut. Lists are non-null after construction, so empty
         * ones still print, as "[]".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (id != null) builder.append(", id=").append(id);
            if (pid != null) builder.append(", pid=").append(pid);
            if (width != null) builder.append(", width=").append(width);
            if (height != null) builder.append(", height=").append(height);
            if (pos != null) builder.append(", pos=").append(pos);
            if (video != null) builder.append(", video=").append(video);
            if (is_fullscreen != null) builder.append(", is_fullscreen=").append(is_fullscreen);
            if (api != null) builder.append(", api=").append(api);
            if (slot_num != null) builder.append(", slot_num=").append(slot_num);
            if (deal != null) builder.append(", deal=").append(deal);
            if (campaign_date != null) builder.append(", campaign_date=").append(campaign_date);
            if (native_template_id != null) builder.append(", native_template_id=").append(native_template_id);
            return builder.replace(0, 2, "Impression{").append('}').toString();
        }

        /**
         * Has setters for the scalar and Video fields only. api, deal and native_template_id are
         * filled by adding to the public lists directly, which is what decode does. All three
         * lists start empty and mutable.
         */
        public static final class ImpressionBuilder extends Message.Builder <Impression, ImpressionBuilder> {
            public Integer id;

            public String pid;

            public Integer width;

            public Integer height;

            public Integer pos;

            public Video video;

            public Boolean is_fullscreen;

            public List<Integer> api;

            public Integer slot_num;

            public List<Deal> deal;

            public String campaign_date;

            public List<String> native_template_id;

            public ImpressionBuilder() {
                api = Internal.newMutableList();
                deal = Internal.newMutableList();
                native_template_id = Internal.newMutableList();
            }

            public ImpressionBuilder setId(Integer id) {
                this.id = id;
                return this;
            }

            public ImpressionBuilder setPid(String pid) {
                this.pid = pid;
                return this;
            }

            public ImpressionBuilder setWidth(Integer width) {
                this.width = width;
                return this;
            }

            public ImpressionBuilder setHeight(Integer height) {
                this.height = height;
                return this;
            }

            public ImpressionBuilder setPos(Integer pos) {
                this.pos = pos;
                return this;
            }

            public ImpressionBuilder setSlotNum(Integer slot_num) {
                this.slot_num = slot_num;
                return this;
            }

            public ImpressionBuilder setVideo(Video video) {
                this.video = video;
                return this;
            }

            public ImpressionBuilder setFullscreen(Boolean is_fullscreen) {
                this.is_fullscreen = is_fullscreen;
                return this;
            }

            public ImpressionBuilder setCampaignDate(String campaign_date) {
                this.campaign_date = campaign_date;
                return this;
            }

            @Override
            public Impression build() {
                // Throws through Internal.missingRequiredFields when id or pid is null, and the
                // message names whichever one is missing.
                if (id == null || pid == null) {
                    throw Internal.missingRequiredFields(id, "id", pid, "pid");
                } else {
                    // The constructor freezes the builder's lists, so the builder can keep being
                    // edited after build() without changing the returned Impression.
                    return new Impression(id, pid, width, height, pos, video, is_fullscreen, api, slot_num, deal, campaign_date, native_template_id, super.buildUnknownFields());
                }
            }
        }

        /**
         * Encodes an Impression. id and pid are always counted and written; optional scalars and
         * video are included only when non-null; the three repeated fields go through asRepeated
         * adapters, which emit one tagged entry per element.
         */
        private static final class ImpressionAdapter extends ProtoAdapter<Impression> {
            ImpressionAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Impression.class);
            }

            @Override
            public int encodedSize(Impression value) {
                // Take id 3 and pid "p1" with nothing else set. Tag 1 takes 1 + 1 = 2 bytes, tag 2
                // takes 1 + 1 + 2 = 4 bytes, and the empty lists add 0, for 6 bytes before unknown
                // fields. A negative int32, such as a pos of -1, is sign-extended to a 10-byte
                // varint, so it costs 11 bytes with its key.
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.id)
                        + ProtoAdapter.STRING.encodedSizeWithTag(2, value.pid)
                        + (value.width != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.width) : 0)
                        + (value.height != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.height) : 0)
                        + (value.pos != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.pos) : 0)
                        + (value.video != null ? Video.ADAPTER.encodedSizeWithTag(6, value.video) : 0)
                        + (value.is_fullscreen != null ? ProtoAdapter.BOOL.encodedSizeWithTag(7, value.is_fullscreen) : 0)
                        + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(8, value.api)
                        + (value.slot_num != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.slot_num) : 0)
                        + Deal.ADAPTER.asRepeated().encodedSizeWithTag(10, value.deal)
                        + (value.campaign_date != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.campaign_date) : 0)
                        + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(12, value.native_template_id)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Impression value) throws IOException {
                // Writes tags 1 to 12 in order, then the unknown bytes. Each null check here
                // mirrors a conditional term in encodedSize, which keeps the length prefix written
                // by the enclosing Request correct.
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.id);
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.pid);
                if (value.width != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 3, value.width);
                }
                if (value.height != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 4, value.height);
                }
                if (value.pos != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 5, value.pos);
                }
                if (value.video != null) {
                    Video.ADAPTER.encodeWithTag(writer, 6, value.video);
                }
                if (value.is_fullscreen != null) {
                    ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.is_fullscreen);
                }
                if (value.api != null) {
                    ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 8, value.api);
                }
                if (value.slot_num != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 9, value.slot_num);
                }
                if (value.deal != null) {
                    Deal.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.deal);
                }
                if (value.campaign_date != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 11, value.campaign_date);
                }
                if (value.native_template_id != null) {
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 12, value.native_template_id);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Impression decode(ProtoReader reader) throws IOException {
                // Sends each tag to a setter, or for tags 8, 10 and 12 to an add on the builder's
                // list, so repeated occurrences build up in arrival order. Nested video and deal
                // values are decoded by their own adapters within this message's bounds.
                ImpressionBuilder builder = new ImpressionBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.setId(ProtoAdapter.INT32.decode(reader)); break;
                        case 2: builder.setPid(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.setWidth(ProtoAdapter.INT32.decode(reader)); break;
                        case 4: builder.setHeight(ProtoAdapter.INT32.decode(reader)); break;
                        case 5: builder.setPos(ProtoAdapter.INT32.decode(reader)); break;
                        case 6: builder.setVideo(Video.ADAPTER.decode(reader)); break;
                        case 7: builder.setFullscreen(ProtoAdapter.BOOL.decode(reader)); break;
                        case 8: builder.api.add(ProtoAdapter.INT32.decode(reader)); break;
                        case 9: builder.setSlotNum(ProtoAdapter.INT32.decode(reader)); break;
                        // Deal.ADAPTER.decode ends in DealBuilder.build(), which throws if the
                        // nested deal lacks either required field. That exception propagates out
                        // of this decode and out of Request's decode.
                        case 10: builder.deal.add(Deal.ADAPTER.decode(reader)); break;
                        case 11: builder.setCampaignDate(ProtoAdapter.STRING.decode(reader)); break;
                        case 12: builder.native_template_id.add(ProtoAdapter.STRING.decode(reader)); break;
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
            public Impression redact(Impression value) {
                // Redacts the nested video when present and each deal inside the builder's copied
                // list, then drops unknown fields. api and native_template_id hold plain values,
                // so they are copied through unchanged.
                ImpressionBuilder builder = value.toBuilder();
                if (builder.video != null) builder.video = Video.ADAPTER.redact(builder.video);
                Internal.redactElements(builder.deal, Deal.ADAPTER);
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Optional nested message of Impression with four optional int32 fields and none required,
         * so VideoBuilder.build() never throws. An all-null Video still costs 2 bytes inside an
         * Impression: the tag-6 key and a zero length.
         */
        public static final class Video extends Message<Video, Video.VideoBuilder> {
            private static final long serialVersionUID = 0L;
            public static final ProtoAdapter<Video> ADAPTER = new VideoAdapter();
            /**
             * All four defaults are 0. Decode does not fill them in, so an absent delay or
             * duration stays null.
             */
            public static final Integer DEFAULT_START_DELAY = 0;
            public static final Integer DEFAULT_SECTION_START_DELAY = 0;
            public static final Integer DEFAULT_MIN_DURATION = 0;
            public static final Integer DEFAULT_MAX_DURATION = 0;
            @WireField(
                    tag = 1,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )

            public final Integer start_delay;

            @WireField(
                    tag = 2,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )

            public final Integer section_start_delay;

            @WireField(
                    tag = 3,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )

            public final Integer min_duration;

            @WireField(
                    tag = 4,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )

            public final Integer max_duration;

            /**
             * Stores the four values as given; there are no lists, so nothing is copied.
             */
            public Video(Integer start_delay, Integer section_start_delay, Integer min_duration, Integer max_duration, okio.ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.start_delay = start_delay;
                this.section_start_delay = section_start_delay;
                this.min_duration = min_duration;
                this.max_duration = max_duration;
            }

            @Override
            public Message.Builder newBuilder() {
                return toBuilder();
            }

            /**
             * Copies the four scalars and the unknown bytes into a new builder. No step here can
             * fail.
             */
            public VideoBuilder toBuilder() {
                VideoBuilder builder = new VideoBuilder();
                builder.start_delay = start_delay;
                builder.section_start_delay = section_start_delay;
                builder.min_duration = min_duration;
                builder.max_duration = max_duration;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * Equal only when the unknown bytes and all four delays and durations match, with null
             * equal only to null.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof Video)) return false;
                Video o = (Video) other;
                return Internal.equals(unknownFields(), o.unknownFields())
                        && Internal.equals(start_delay, o.start_delay)
                        && Internal.equals(section_start_delay, o.section_start_delay)
                        && Internal.equals(min_duration, o.min_duration)
                        && Internal.equals(max_duration, o.max_duration);
            }

            /**
             * Caches a fold of the unknown bytes and four Integer hashes. Integer's hash is its
             * own value, so with a running value r and a start_delay of 2, the next step gives r *
             * 37 + 2.
             */
            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (start_delay != null ? start_delay.hashCode() : 0);
                    result = result * 37 + (section_start_delay != null ? section_start_delay.hashCode() : 0);
                    result = result * 37 + (min_duration != null ? min_duration.hashCode() : 0);
                    result = result * 37 + (max_duration != null ? max_duration.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * Prints only the non-null fields. For an all-null Video nothing is appended, and
             * replace on the empty builder still gives "Video{}".
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (start_delay != null) builder.append(", start_delay=").append(start_delay);
                if (section_start_delay != null) builder.append(", section_start_delay=").append(section_start_delay);
                if (min_duration != null) builder.append(", min_duration=").append(min_duration);
                if (max_duration != null) builder.append(", max_duration=").append(max_duration);
                return builder.replace(0, 2, "Video{").append('}').toString();
            }

            /**
             * Plain holder for four optional values with chaining setters. The constructor has no
             * lists to prepare.
             */
            public static final class VideoBuilder extends Message.Builder <Video, VideoBuilder> {
                public Integer start_delay;

                public Integer section_start_delay;

                public Integer min_duration;

                public Integer max_duration;

                public VideoBuilder() {
                }

                public VideoBuilder setStartDelay(Integer start_delay) {
                    this.start_delay = start_delay;
                    return this;
                }

                public VideoBuilder setSectionStartDelay(Integer section_start_delay) {
                    this.section_start_delay = section_start_delay;
                    return this;
                }

                public VideoBuilder setMinDuration(Integer min_duration) {
                    this.min_duration = min_duration;
                    return this;
                }

                public VideoBuilder setMaxDuration(Integer max_duration) {
                    this.max_duration = max_duration;
                    return this;
                }

                /**
                 * No checks are needed, because every field is optional.
                 */
                @Override
                public Video build() {
                    return new Video(start_delay, section_start_delay, min_duration, max_duration, super.buildUnknownFields());
                }
            }

            /**
             * Each Video field is counted and written only when non-null, so encodedSize and
             * encode skip exactly the same fields.
             */
            private static final class VideoAdapter extends ProtoAdapter<Video> {
                VideoAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, Video.class);
                }

                @Override
                public int encodedSize(Video value) {
                    // Take start_delay 15 and max_duration 300. Tag 1 takes 1 + 1 = 2 bytes, and
                    // tag 4 takes 1 + 2 = 3 bytes because 300 needs two varint bytes, giving 5 in
                    // total.
                    return (value.start_delay != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.start_delay) : 0)
                            + (value.section_start_delay != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.section_start_delay) : 0)
                            + (value.min_duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.min_duration) : 0)
                            + (value.max_duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.max_duration) : 0)
                            + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, Video value) throws IOException {
                    if (value.start_delay != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.start_delay);
                    }
                    if (value.section_start_delay != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.section_start_delay);
                    }
                    if (value.min_duration != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.min_duration);
                    }
                    if (value.max_duration != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.max_duration);
                    }
                    writer.writeBytes(value.unknownFields());
                }

                @Override
                public Video decode(ProtoReader reader) throws IOException {
                    // Reads up to four known tags. A repeat of the same tag overwrites the earlier
                    // value, and any other tag is kept as unknown bytes.
                    VideoBuilder builder = new VideoBuilder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1: builder.setStartDelay(ProtoAdapter.INT32.decode(reader)); break;
                            case 2: builder.setSectionStartDelay(ProtoAdapter.INT32.decode(reader)); break;
                            case 3: builder.setMinDuration(ProtoAdapter.INT32.decode(reader)); break;
                            case 4: builder.setMaxDuration(ProtoAdapter.INT32.decode(reader)); break;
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
                    // With no nested messages, redacting only strips the unknown fields.
                    VideoBuilder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.build();
                }
            }
        }

        /**
         * Nested entry of Impression.deal. Both deal_id (tag 1) and min_price (tag 2) are
         * required, so DealBuilder.build() throws unless both are set.
         */
        public static final class Deal extends Message<Deal, Deal.DealBuilder> {
            private static final long serialVersionUID = 0L;
            public static final ProtoAdapter<Deal> ADAPTER = new DealAdapter();
            /**
             * min_price is required, so a decoded Deal never falls back to this 0. A missing
             * min_price makes build() fail instead.
             */
            public static final Integer DEFAULT_MIN_PRICE = 0;
            @WireField(
                    tag = 1,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REQUIRED
            )

            public final String deal_id;

            @WireField(
                    tag = 2,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32",
                    label = WireField.Label.REQUIRED
            )

            public final Integer min_price;

            /**
             * Does not check the required fields; only DealBuilder.build() does. A Deal created
             * directly through this constructor can therefore hold a null.
             */
            public Deal(String deal_id, Integer min_price, okio.ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.deal_id = deal_id;
                this.min_price = min_price;
            }

            @Override
            public Message.Builder newBuilder() {
                return toBuilder();
            }

            /**
             * Copies both fields and the unknown bytes, so editing the builder leaves this Deal
             * unchanged.
             */
            public DealBuilder toBuilder() {
                DealBuilder builder = new DealBuilder();
                builder.deal_id = deal_id;
                builder.min_price = min_price;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * Compares the unknown bytes, deal_id and min_price. Two deals with the same id but
             * different prices are unequal.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof Deal)) return false;
                Deal o = (Deal) other;
                return Internal.equals(unknownFields(), o.unknownFields())
                        && Internal.equals(deal_id, o.deal_id)
                        && Internal.equals(min_price, o.min_price);
            }

            /**
             * Cached fold of the unknown bytes, the String hash of deal_id, and min_price. With
             * min_price 100, the last step is the running value times 37, plus 100.
             */
            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (deal_id != null ? deal_id.hashCode() : 0);
                    result = result * 37 + (min_price != null ? min_price.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * For deal_id "d" and min_price 100, this gives "Deal{deal_id=d, min_price=100}".
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (deal_id != null) builder.append(", deal_id=").append(deal_id);
                if (min_price != null) builder.append(", min_price=").append(min_price);
                return builder.replace(0, 2, "Deal{").append('}').toString();
            }

            public static final class DealBuilder extends Message.Builder <Deal, DealBuilder> {
                public String deal_id;

                public Integer min_price;

                public DealBuilder() {
                }

                public DealBuilder setDealId(String deal_id) {
                    this.deal_id = deal_id;
                    return this;
                }

                public DealBuilder setMinPrice(Integer min_price) {
                    this.min_price = min_price;
                    return this;
                }

                @Override
                public Deal build() {
                    // Names whichever of deal_id and min_price is null in the exception, so a
                    // decoded Deal without tag 2 fails even when tag 1 is present.
                    if (deal_id == null || min_price == null) {
                        throw Internal.missingRequiredFields(deal_id, "deal_id", min_price, "min_price");
                    }
                    return new Deal(deal_id, min_price, super.buildUnknownFields());
                }
            }

            private static final class DealAdapter extends ProtoAdapter<Deal> {
                DealAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, Deal.class);
                }

                @Override
                public int encodedSize(Deal value) {
                    // Both required fields are counted without null checks. A deal_id of "d1" with
                    // min_price 100 gives (1 + 1 + 2) + (1 + 1) = 6 bytes, since 100 fits in one
                    // varint byte.
                    return ProtoAdapter.STRING.encodedSizeWithTag(1, value.deal_id)
                            + ProtoAdapter.INT32.encodedSizeWithTag(2, value.min_price)
                            + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, Deal value) throws IOException {
                    // Writes deal_id and then min_price without null checks, matching the terms in
                    // encodedSize, and then the unknown bytes.
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.deal_id);
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.min_price);
                    writer.writeBytes(value.unknownFields());
                }

                @Override
                public Deal decode(ProtoReader reader) throws IOException {
                    // Fills at most the two known fields and sends every other tag to the unknown
                    // fields; build() then checks that both required fields arrived.
                    DealBuilder builder = new DealBuilder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1: builder.setDealId(ProtoAdapter.STRING.decode(reader)); break;
                            case 2: builder.setMinPrice(ProtoAdapter.INT32.decode(reader)); break;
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
                public Deal redact(Deal value) {
                    // Drops only the unknown fields. deal_id and min_price are kept, so build()
                    // succeeds for any Deal that passed it before.
                    DealBuilder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.build();
                }
            }
        }
    }

    /**
     * Optional part of Request with two optional strings and an optional nested Content2 at tag 3.
     * None of its fields is required.
     */
    public static final class Site extends Message<Site, Site.SiteBuilder> {
        private static final long serialVersionUID = 0L;
        public static final ProtoAdapter<Site> ADAPTER = new SiteAdapter();
        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String page_url;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String refer_url;

        @WireField(
                tag = 3,
                adapter = "Tanx.Request$Site$Content#ADAPTER"
        )

        public final Content2 content;

        /**
         * Stores the values as given; Site itself has no lists to copy.
         */
        public Site(String page_url, String refer_url, Content2 content, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.page_url = page_url;
            this.refer_url = refer_url;
            this.content = content;
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * content is shared as the same reference. Content2 keeps its lists immutable, so sharing
         * it cannot let builder edits leak into this Site.
         */
        public SiteBuilder toBuilder() {
            SiteBuilder builder = new SiteBuilder();
            builder.page_url = page_url;
            builder.refer_url = refer_url;
            builder.content = content;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * content is compared with Content2.equals, so two sites are equal only when their nested
         * content, including its unknown bytes, also matches.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Site)) return false;
            Site o = (Site) other;
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(page_url, o.page_url)
                    && Internal.equals(refer_url, o.refer_url)
                    && Internal.equals(content, o.content);
        }

        /**
         * Folds in the unknown bytes, both URL strings, and the nested content's own cached hash.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (page_url != null ? page_url.hashCode() : 0);
                result = result * 37 + (refer_url != null ? refer_url.hashCode() : 0);
                result = result * 37 + (content != null ? content.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Nested content prints through Content2.toString, which labels itself "Content{". A Site
         * with only content therefore shows as "Site{content=Content{...}}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (page_url != null) builder.append(", page_url=").append(page_url);
            if (refer_url != null) builder.append(", refer_url=").append(refer_url);
            if (content != null) builder.append(", content=").append(content);
            return builder.replace(0, 2, "Site{").append('}').toString();
        }

        /**
         * Holder for the three optional Site fields with chaining setters; nothing needs
         * initialising.
         */
        public static final class SiteBuilder extends Message.Builder <Site, SiteBuilder> {
            public String page_url;

            public String refer_url;

            public Content2 content;

            public SiteBuilder() {
            }

            public SiteBuilder setPageUrl(String page_url) {
                this.page_url = page_url;
                return this;
            }

            public SiteBuilder setReferUrl(String refer_url) {
                this.refer_url = refer_url;
                return this;
            }

            public SiteBuilder setContent(Content2 content) {
                this.content = content;
                return this;
            }

            /**
             * No required fields, so an empty SiteBuilder builds an empty Site.
             */
            @Override
            public Site build() {
                return new Site(page_url, refer_url, content, super.buildUnknownFields());
            }
        }

        /**
         * Writes tags 1 to 3 only when present. content is length-prefixed using the size reported
         * by Content2.ADAPTER.
         */
        private static final class SiteAdapter extends ProtoAdapter<Site> {
            SiteAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Site.class);
            }

            @Override
            public int encodedSize(Site value) {
                // A page_url of "ab" on its own costs a one-byte key, a one-byte length and 2
                // bytes of text, 4 in total.
                return (value.page_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.page_url) : 0)
                        + (value.refer_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.refer_url) : 0)
                        + (value.content != null ? Content2.ADAPTER.encodedSizeWithTag(3, value.content) : 0)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Site value) throws IOException {
                if (value.page_url != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.page_url);
                }
                if (value.refer_url != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.refer_url);
                }
                if (value.content != null) {
                    Content2.ADAPTER.encodeWithTag(writer, 3, value.content);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Site decode(ProtoReader reader) throws IOException {
                // Reads the two URL strings and a nested Content2 within this message's bounds;
                // any other tag is kept as unknown bytes.
                SiteBuilder builder = new SiteBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.setPageUrl(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.setReferUrl(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.setContent(Content2.ADAPTER.decode(reader)); break;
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
            public Site redact(Site value) {
                // Redacts the nested content when present and drops unknown fields. Both URL
                // strings pass through unchanged.
                SiteBuilder builder = value.toBuilder();
                if (builder.content != null) builder.content = Content2.ADAPTER.redact(builder.content);
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Nested content of Site with an optional title, two repeated string lists (keywords and
         * category) and an optional duration. Its toString prints the label "Content".
         */
        public static final class Content2 extends Message<Content2, Content2.ContentBuilder> {
            private static final long serialVersionUID = 0L;
            public static final ProtoAdapter<Content2> ADAPTER = new ContentAdapter();
            public static final Integer DEFAULT_DURATION = 0;

            @WireField(
                    tag = 1,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING"
            )

            public final String title;

            /**
             * Tag 2, repeated string. Decode appends one element per occurrence, so duplicates are
             * kept as separate entries.
             */
            @WireField(
                    tag = 2,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REPEATED
            )

            public final List<String> keywords;

            @WireField(
                    tag = 3,
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    label = WireField.Label.REPEATED
            )

            public final List<String> category;

            @WireField(
                    tag = 4,
                    adapter = "com.squareup.wire.ProtoAdapter#INT32"
            )

            public final Integer duration;

            /**
             * Freezes keywords and category with Internal.immutableCopyOf; title and duration are
             * stored as given.
             */
            public Content2(String title, List<String> keywords, List<String> category, Integer duration, okio.ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.title = title;
                this.keywords = Internal.immutableCopyOf("keywords", keywords);
                this.category = Internal.immutableCopyOf("category", category);
                this.duration = duration;
            }

            @Override
            public Message.Builder newBuilder() {
                return toBuilder();
            }

            /**
             * Gives the builder mutable copies of both lists, so appending keywords to a builder
             * from toBuilder() leaves this Content2 unchanged.
             */
            public ContentBuilder toBuilder() {
                ContentBuilder builder = new ContentBuilder();
                builder.title = title;
                builder.keywords = Internal.copyOf("keywords", keywords);
                builder.category = Internal.copyOf("category", category);
                builder.duration = duration;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * List comparisons depend on order, so keywords ["a", "b"] and ["b", "a"] make two
             * contents unequal.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof Content2)) return false;
                Content2 o = (Content2) other;
                return Internal.equals(unknownFields(), o.unknownFields())
                        && Internal.equals(title, o.title)
                        && Internal.equals(keywords, o.keywords)
                        && Internal.equals(category, o.category)
                        && Internal.equals(duration, o.duration);
            }

            /**
             * A null list adds 1, which is also what an empty list hashes to under the List
             * contract, so both cases fold in the same way.
             */
            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (title != null ? title.hashCode() : 0);
                    result = result * 37 + (keywords != null ? keywords.hashCode() : 1);
                    result = result * 37 + (category != null ? category.hashCode() : 1);
                    result = result * 37 + (duration != null ? duration.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * Both lists are non-null after construction, so they always print, as "[]" when
             * empty, inside "Content{...}".
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (title != null) builder.append(", title=").append(title);
                if (keywords != null) builder.append(", keywords=").append(keywords);
                if (category != null) builder.append(", category=").append(category);
                if (duration != null) builder.append(", duration=").append(duration);
                return builder.replace(0, 2, "Content{").append('}').toString();
            }

            /**
             * Has setters only for title and duration. keywords and category are filled by adding
             * to the public lists, which start empty and mutable.
             */
            public static final class ContentBuilder extends Message.Builder <Content2, ContentBuilder> {
                public String title;

                public List<String> keywords;

                public List<String> category;

                public Integer duration;

                public ContentBuilder() {
                    keywords = Internal.newMutableList();
                    category = Internal.newMutableList();
                }

                public ContentBuilder setTitle(String title) {
                    this.title = title;
                    return this;
                }

                public ContentBuilder setDuration(Integer duration) {
                    this.duration = duration;
                    return this;
                }

                /**
                 * No checks: every Content2 field is optional, and the constructor freezes the two
                 * lists.
                 */
                @Override
                public Content2 build() {
                    return new Content2(title, keywords, category, duration, super.buildUnknownFields());
                }
            }

            /**
             * Sizes and writes the title, the two repeated lists and the duration. Each list
             * element is its own tagged entry.
             */
            private static final class ContentAdapter extends ProtoAdapter<Content2> {
                ContentAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, Content2.class);
                }

                @Override
                public int encodedSize(Content2 value) {
                    // Take title "t" and duration 60 with both lists empty. The title costs 1 + 1
                    // + 1 = 3 bytes, the duration 1 + 1 = 2 bytes, and the empty lists add 0, for
                    // 5 bytes.
                    return (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.title) : 0)
                            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.keywords)
                            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.category)
                            + (value.duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.duration) : 0)
                            + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, Content2 value) throws IOException {
                    if (value.title != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title);
                    }
                    if (value.keywords != null) {
                        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.keywords);
                    }
                    if (value.category != null) {
                        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.category);
                    }
                    if (value.duration != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.duration);
                    }
                    writer.writeBytes(value.unknownFields());
                }

                @Override
                public Content2 decode(ProtoReader reader) throws IOException {
                    // Tags 2 and 3 append to the builder's lists in arrival order; tags 1 and 4
                    // keep their last value.
                    ContentBuilder builder = new ContentBuilder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1: builder.setTitle(ProtoAdapter.STRING.decode(reader)); break;
                            case 2: builder.keywords.add(ProtoAdapter.STRING.decode(reader)); break;
                            case 3: builder.category.add(ProtoAdapter.STRING.decode(reader)); break;
                            case 4: builder.setDuration(ProtoAdapter.INT32.decode(reader)); break;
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
                public Content2 redact(Content2 value) {
                    // Only unknown fields are removed; title, keywords, category and duration are
                    // copied through unchanged.
                    ContentBuilder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.build();
                }
            }
        }
    }

    /**
     * Optional part of Request describing the device: twenty-one optional fields, mostly strings,
     * plus several int32 values and a nested Geo at tag 21. No field is required, so
     * DeviceBuilder.build() never throws.
     */
    public static final class Device extends Message<Device, Device.DeviceBuilder> {
        private static final long serialVersionUID = 0L;
        public static final ProtoAdapter<Device> ADAPTER = new DeviceAdapter();

        /**
         * Defaults for the numeric fields. network defaults to 1, pixel_ratio to 1000 and
         * timezone_offset to 480 rather than 0, but decode leaves absent fields null, so these
         * values apply only where a caller substitutes them.
         */
        public static final Integer DEFAULT_DEVICE_TYPE = 0;

        public static final Integer DEFAULT_NETWORK = 1;

        public static final Integer DEFAULT_OPERATOR = 0;

        public static final Integer DEFAULT_WIDTH = 0;

        public static final Integer DEFAULT_HEIGHT = 0;

        public static final Integer DEFAULT_PIXEL_RATIO = 1000;

        public static final Integer DEFAULT_ORIENTATION = 0;

        public static final Integer DEFAULT_TIMEZONE_OFFSET = 480;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String ip;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String user_agent;

        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String idfa;

        @WireField(
                tag = 4,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String imei;

        @WireField(
                tag = 5,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String imei_md5;

        @WireField(
                tag = 6,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String mac;

        @WireField(
                tag = 7,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String mac_md5;

        @WireField(
                tag = 8,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String android_id;

        @WireField(
                tag = 9,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer device_type;

        @WireField(
                tag = 10,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String brand;

        @WireField(
                tag = 11,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String model;

        @WireField(
                tag = 12,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String os;

        @WireField(
                tag = 13,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String osv;

        @WireField(
                tag = 14,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer network;

        @WireField(
                tag = 15,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer operator;

        /**
         * Tags from 16 on need a two-byte key, because the key is (tag << 3) | wireType and 16 <<
         * 3 is already 128, past the one-byte varint limit. A width of 720 therefore costs 2 + 2 =
         * 4 bytes.
         */
        @WireField(
                tag = 16,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer width;

        @WireField(
                tag = 17,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer height;

        @WireField(
                tag = 18,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer pixel_ratio;

        @WireField(
                tag = 19,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer orientation;

        @WireField(
                tag = 20,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )

        public final Integer timezone_offset;

        /**
         * Tag 21, nested Geo, written length-prefixed after a two-byte key.
         */
        @WireField(
                tag = 21,
                adapter = "Tanx.Request$Device$Geo#ADAPTER"
        )

        public final Geo geo;

        /**
         * Stores all twenty-one values as given. There are no lists, so nothing is copied.
         */
        public Device(String ip, String user_agent, String idfa, String imei, String imei_md5, String mac, String mac_md5, String android_id, Integer device_type, String brand, String model, String os, String osv, Integer network, Integer operator, Integer width, Integer height, Integer pixel_ratio, Integer orientation, Integer timezone_offset, Geo geo, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.ip = ip;
            this.user_agent = user_agent;
            this.idfa = idfa;
            this.imei = imei;
            this.imei_md5 = imei_md5;
            this.mac = mac;
            this.mac_md5 = mac_md5;
            this.android_id = android_id;
            this.device_type = device_type;
            this.brand = brand;
            this.model = model;
            this.os = os;
            this.osv = osv;
            this.network = network;
            this.operator = operator;
            this.width = width;
            this.height = height;
            this.pixel_ratio = pixel_ratio;
            this.orientation = orientation;
            this.timezone_offset = timezone_offset;
            this.geo = geo;
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * Copies every field. geo is shared as the same reference, and Geo has only final fields.
         */
        public DeviceBuilder toBuilder() {
            DeviceBuilder builder = new DeviceBuilder();
            builder.ip = ip;
            builder.user_agent = user_agent;
            builder.idfa = idfa;
            builder.imei = imei;
            builder.imei_md5 = imei_md5;
            builder.mac = mac;
            builder.mac_md5 = mac_md5;
            builder.android_id = android_id;
            builder.device_type = device_type;
            builder.brand = brand;
            builder.model = model;
            builder.os = os;
            builder.osv = osv;
            builder.network = network;
            builder.operator = operator;
            builder.width = width;
            builder.height = height;
            builder.pixel_ratio = pixel_ratio;
            builder.orientation = orientation;
            builder.timezone_offset = timezone_offset;
            builder.geo = geo;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * All twenty-one fields and the unknown bytes must match. geo is compared through
         * Geo.equals, which compares the two Double values.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Device)) return false;
            Device o = (Device) other;
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(ip, o.ip)
                    && Internal.equals(user_agent, o.user_agent)
                    && Internal.equals(idfa, o.idfa)
                    && Internal.equals(imei, o.imei)
                    && Internal.equals(imei_md5, o.imei_md5)
                    && Internal.equals(mac, o.mac)
                    && Internal.equals(mac_md5, o.mac_md5)
                    && Internal.equals(android_id, o.android_id)
                    && Internal.equals(device_type, o.device_type)
                    && Internal.equals(brand, o.brand)
                    && Internal.equals(model, o.model)
                    && Internal.equals(os, o.os)
                    && Internal.equals(osv, o.osv)
                    && Internal.equals(network, o.network)
                    && Internal.equals(operator, o.operator)
                    && Internal.equals(width, o.width)
                    && Internal.equals(height, o.height)
                    && Internal.equals(pixel_ratio, o.pixel_ratio)
                    && Internal.equals(orientation, o.orientation)
                    && Internal.equals(timezone_offset, o.timezone_offset)
                    && Internal.equals(geo, o.geo);
        }

        /**
         * Folds twenty-one fields after the unknown bytes. With this many multiplications by 37,
         * the int overflows and wraps, which Java defines, so the result is still stable for equal
         * messages.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (ip != null ? ip.hashCode() : 0);
                result = result * 37 + (user_agent != null ? user_agent.hashCode() : 0);
                result = result * 37 + (idfa != null ? idfa.hashCode() : 0);
                result = result * 37 + (imei != null ? imei.hashCode() : 0);
                result = result * 37 + (imei_md5 != null ? imei_md5.hashCode() : 0);
                result = result * 37 + (mac != null ? mac.hashCode() : 0);
                result = result * 37 + (mac_md5 != null ? mac_md5.hashCode() : 0);
                result = result * 37 + (android_id != null ? android_id.hashCode() : 0);
                result = result * 37 + (device_type != null ? device_type.hashCode() : 0);
                result = result * 37 + (brand != null ? brand.hashCode() : 0);
                result = result * 37 + (model != null ? model.hashCode() : 0);
                result = result * 37 + (os != null ? os.hashCode() : 0);
                result = result * 37 + (osv != null ? osv.hashCode() : 0);
                result = result * 37 + (network != null ? network.hashCode() : 0);
                result = result * 37 + (operator != null ? operator.hashCode() : 0);
                result = result * 37 + (width != null ? width.hashCode() : 0);
                result = result * 37 + (height != null ? height.hashCode() : 0);
                result = result * 37 + (pixel_ratio != null ? pixel_ratio.hashCode() : 0);
                result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
                result = result * 37 + (timezone_offset != null ? timezone_offset.hashCode() : 0);
                result = result * 37 + (geo != null ? geo.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Every non-null field is printed as stored, in tag order; geo is printed through
         * Geo.toString.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (ip != null) builder.append(", ip=").append(ip);
            if (user_agent != null) builder.append(", user_agent=").append(user_agent);
            if (idfa != null) builder.append(", idfa=").append(idfa);
            if (imei != null) builder.append(", imei=").append(imei);
            if (imei_md5 != null) builder.append(", imei_md5=").append(imei_md5);
            if (mac != null) builder.append(", mac=").append(mac);
            if (mac_md5 != null) builder.append(", mac_md5=").append(mac_md5);
            if (android_id != null) builder.append(", android_id=").append(android_id);
            if (device_type != null) builder.append(", device_type=").append(device_type);
            if (brand != null) builder.append(", brand=").append(brand);
            if (model != null) builder.append(", model=").append(model);
            if (os != null) builder.append(", os=").append(os);
            if (osv != null) builder.append(", osv=").append(osv);
            if (network != null) builder.append(", network=").append(network);
            if (operator != null) builder.append(", operator=").append(operator);
            if (width != null) builder.append(", width=").append(width);
            if (height != null) builder.append(", height=").append(height);
            if (pixel_ratio != null) builder.append(", pixel_ratio=").append(pixel_ratio);
            if (orientation != null) builder.append(", orientation=").append(orientation);
            if (timezone_offset != null) builder.append(", timezone_offset=").append(timezone_offset);
            if (geo != null) builder.append(", geo=").append(geo);
            return builder.replace(0, 2, "Device{").append('}').toString();
        }

        /**
         * Nested location of Device with two optional doubles. Each is encoded as a fixed 64-bit
         * value, so its size does not depend on the number.
         */
        public static final class Geo extends Message<Geo, Geo.GeoBuilder> {
            private static final long serialVersionUID = 0L;
            public static final ProtoAdapter<Geo> ADAPTER = new GeoAdapter();
            /**
             * Both default to 0.0, but decode leaves an absent coordinate null, so 0.0 appears
             * only when a caller sets it.
             */
            public static final Double DEFAULT_LAT = 0.0;
            public static final Double DEFAULT_LON = 0.0;
            @WireField(
                    tag = 1,
                    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
            )

            public final Double lat;

            @WireField(
                    tag = 2,
                    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
            )

            public final Double lon;

            /**
             * Stores the two coordinates and the unknown bytes as given.
             */
            public Geo(Double lat, Double lon, okio.ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.lat = lat;
                this.lon = lon;
            }

            @Override
            public Message.Builder newBuilder() {
                return toBuilder();
            }

            public GeoBuilder toBuilder() {
                GeoBuilder builder = new GeoBuilder();
                builder.lat = lat;
                builder.lon = lon;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * Compares through Double.equals, which compares bit patterns: NaN equals NaN, but 0.0
             * and -0.0 are unequal.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof Geo)) return false;
                Geo o = (Geo) other;
                return Internal.equals(unknownFields(), o.unknownFields())
                        && Internal.equals(lat, o.lat)
                        && Internal.equals(lon, o.lon);
            }

            /**
             * Double's hash mixes the high and low halves of its bit pattern, so 0.0 and -0.0 also
             * hash differently, which keeps this consistent with equals.
             */
            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (lat != null ? lat.hashCode() : 0);
                    result = result * 37 + (lon != null ? lon.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * For lat 30.5 and lon 120.1, this prints "Geo{lat=30.5, lon=120.1}".
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (lat != null) builder.append(", lat=").append(lat);
                if (lon != null) builder.append(", lon=").append(lon);
                return builder.replace(0, 2, "Geo{").append('}').toString();
            }

            /**
             * Holder for the two optional coordinates with chaining setters.
             */
            public static final class GeoBuilder extends Message.Builder <Geo, GeoBuilder> {
                public Double lat;

                public Double lon;

                public GeoBuilder() {
                }

                public GeoBuilder setLat(Double lat) {
                    this.lat = lat;
                    return this;
                }

                public GeoBuilder setLon(Double lon) {
                    this.lon = lon;
                    return this;
                }

                @Override
                public Geo build() {
                    return new Geo(lat, lon, super.buildUnknownFields());
                }
            }

            /**
             * Sizes and writes the two coordinates as fixed 64-bit fields, each only when present.
             */
            private static final class GeoAdapter extends ProtoAdapter<Geo> {
                GeoAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, Geo.class);
                }

                @Override
                public int encodedSize(Geo value) {
                    // Each present coordinate costs a one-byte key plus eight fixed bytes, so both
                    // together take 18 bytes whatever their values.
                    return (value.lat != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.lat) : 0)
                            + (value.lon != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lon) : 0)
                            + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, Geo value) throws IOException {
                    if (value.lat != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.lat);
                    }
                    if (value.lon != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lon);
                    }
                    writer.writeBytes(value.unknownFields());
                }

                @Override
                public Geo decode(ProtoReader reader) throws IOException {
                    // A repeated tag 1 or 2 keeps the last coordinate read. Other tags, whatever
                    // their wire type, are kept as unknown bytes.
                    GeoBuilder builder = new GeoBuilder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1: builder.setLat(ProtoAdapter.DOUBLE.decode(reader)); break;
                            case 2: builder.setLon(ProtoAdapter.DOUBLE.decode(reader)); break;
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
                public Geo redact(Geo value) {
                    // No nested messages, so redacting drops only the unknown fields and keeps
                    // both coordinates.
                    GeoBuilder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.build();
                }
            }
        }

        /**
         * Mutable holder for all Device fields, with one chaining setter each. No field needs
         * initialising, because none is a list.
         */
        public static final class DeviceBuilder extends Message.Builder <Device, DeviceBuilder> {
            public String ip;

            public String user_agent;

            public String idfa;

            public String imei;

            public String imei_md5;

            public String mac;

            public String mac_md5;

            public String android_id;

            public Integer device_type;

            public String brand;

            public String model;

            public String os;

            public String osv;

            public Integer network;

            public Integer operator;

            public Integer width;

            public Integer height;

            public Integer pixel_ratio;

            public Integer orientation;

            public Integer timezone_offset;

            public Geo geo;

            public DeviceBuilder() {
            }

            public DeviceBuilder setIp(String ip) {
                this.ip = ip;
                return this;
            }

            public DeviceBuilder setUserAgent(String user_agent) {
                this.user_agent = user_agent;
                return this;
            }

            public DeviceBuilder setIdfa(String idfa) {
                this.idfa = idfa;
                return this;
            }

            public DeviceBuilder setImei(String imei) {
                this.imei = imei;
                return this;
            }

            public DeviceBuilder setImeiMd5(String imei_md5) {
                this.imei_md5 = imei_md5;
                return this;
            }

            public DeviceBuilder setMac(String mac) {
                this.mac = mac;
                return this;
            }

            public DeviceBuilder setMacMd5(String mac_md5) {
                this.mac_md5 = mac_md5;
                return this;
            }

            public DeviceBuilder setAndroidId(String android_id) {
                this.android_id = android_id;
                return this;
            }

            public DeviceBuilder setDeviceType(Integer device_type) {
                this.device_type = device_type;
                return this;
            }

            public DeviceBuilder setBrand(String brand) {
                this.brand = brand;
                return this;
            }

            public DeviceBuilder setModel(String model) {
                this.model = model;
                return this;
            }

            public DeviceBuilder setOs(String os) {
                this.os = os;
                return this;
            }

            public DeviceBuilder setOsv(String osv) {
                this.osv = osv;
                return this;
            }

            public DeviceBuilder setNetwork(Integer network) {
                this.network = network;
                return this;
            }

            public DeviceBuilder setOperator(Integer operator) {
                this.operator = operator;
                return this;
            }

            public DeviceBuilder setWidth(Integer width) {
                this.width = width;
                return this;
            }

            public DeviceBuilder setHeight(Integer height) {
                this.height = height;
                return this;
            }

            public DeviceBuilder setPixelRatio(Integer pixel_ratio) {
                this.pixel_ratio = pixel_ratio;
                return this;
            }

            public DeviceBuilder setOrientation(Integer orientation) {
                this.orientation = orientation;
                return this;
            }

            public DeviceBuilder setTimezoneOffset(Integer timezone_offset) {
                this.timezone_offset = timezone_offset;
                return this;
            }

            public DeviceBuilder setGeo(Geo geo) {
                this.geo = geo;
                return this;
            }

            /**
             * Always succeeds, because nothing in Device is required.
             */
            @Override
            public Device build() {
                return new Device(ip, user_agent, idfa, imei, imei_md5, mac, mac_md5, android_id, device_type, brand, model, os, osv, network, operator, width, height, pixel_ratio, orientation, timezone_offset, geo, super.buildUnknownFields());
            }
        }

        /**
         * Every Device field is optional, so encodedSize and encode both skip null fields one for
         * one. A new field needs a matching term in encodedSize, encode and decode, or sizes and
         * bytes fall out of step.
         */
        private static final class DeviceAdapter extends ProtoAdapter<Device> {
            DeviceAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Device.class);
            }

            @Override
            public int encodedSize(Device value) {
                // A model of "m1" costs 1 + 1 + 2 = 4 bytes, while a pixel_ratio of 1000 at tag 18
                // costs a two-byte key plus a two-byte varint, also 4.
                return (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.ip) : 0)
                        + (value.user_agent != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.user_agent) : 0)
                        + (value.idfa != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.idfa) : 0)
                        + (value.imei != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.imei) : 0)
                        + (value.imei_md5 != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.imei_md5) : 0)
                        + (value.mac != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.mac) : 0)
                        + (value.mac_md5 != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.mac_md5) : 0)
                        + (value.android_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.android_id) : 0)
                        + (value.device_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.device_type) : 0)
                        + (value.brand != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.brand) : 0)
                        + (value.model != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.model) : 0)
                        + (value.os != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.os) : 0)
                        + (value.osv != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.osv) : 0)
                        + (value.network != null ? ProtoAdapter.INT32.encodedSizeWithTag(14, value.network) : 0)
                        + (value.operator != null ? ProtoAdapter.INT32.encodedSizeWithTag(15, value.operator) : 0)
                        + (value.width != null ? ProtoAdapter.INT32.encodedSizeWithTag(16, value.width) : 0)
                        + (value.height != null ? ProtoAdapter.INT32.encodedSizeWithTag(17, value.height) : 0)
                        + (value.pixel_ratio != null ? ProtoAdapter.INT32.encodedSizeWithTag(18, value.pixel_ratio) : 0)
                        + (value.orientation != null ? ProtoAdapter.INT32.encodedSizeWithTag(19, value.orientation) : 0)
                        + (value.timezone_offset != null ? ProtoAdapter.INT32.encodedSizeWithTag(20, value.timezone_offset) : 0)
                        + (value.geo != null ? Geo.ADAPTER.encodedSizeWithTag(21, value.geo) : 0)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Device value) throws IOException {
                // Writes tags 1 to 21 in order, each only when non-null, and then appends the
                // unknown bytes.
                if (value.ip != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ip);
                }
                if (value.user_agent != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.user_agent);
                }
                if (value.idfa != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.idfa);
                }
                if (value.imei != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.imei);
                }
                if (value.imei_md5 != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 5, value.imei_md5);
                }
                if (value.mac != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 6, value.mac);
                }
                if (value.mac_md5 != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 7, value.mac_md5);
                }
                if (value.android_id != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 8, value.android_id);
                }
                if (value.device_type != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 9, value.device_type);
                }
                if (value.brand != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 10, value.brand);
                }
                if (value.model != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 11, value.model);
                }
                if (value.os != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 12, value.os);
                }
                if (value.osv != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 13, value.osv);
                }
                if (value.network != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 14, value.network);
                }
                if (value.operator != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 15, value.operator);
                }
                if (value.width != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 16, value.width);
                }
                if (value.height != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 17, value.height);
                }
                if (value.pixel_ratio != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 18, value.pixel_ratio);
                }
                if (value.orientation != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 19, value.orientation);
                }
                if (value.timezone_offset != null) {
                    ProtoAdapter.INT32.encodeWithTag(writer, 20, value.timezone_offset);
                }
                if (value.geo != null) {
                    Geo.ADAPTER.encodeWithTag(writer, 21, value.geo);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Device decode(ProtoReader reader) throws IOException {
                // Twenty-one cases send each tag to its setter. Tag 21 decodes a whole nested Geo
                // within its own bounds before the loop continues.
                DeviceBuilder builder = new DeviceBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.setIp(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.setUserAgent(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.setIdfa(ProtoAdapter.STRING.decode(reader)); break;
                        case 4: builder.setImei(ProtoAdapter.STRING.decode(reader)); break;
                        case 5: builder.setImeiMd5(ProtoAdapter.STRING.decode(reader)); break;
                        case 6: builder.setMac(ProtoAdapter.STRING.decode(reader)); break;
                        case 7: builder.setMacMd5(ProtoAdapter.STRING.decode(reader)); break;
                        case 8: builder.setAndroidId(ProtoAdapter.STRING.decode(reader)); break;
                        case 9: builder.setDeviceType(ProtoAdapter.INT32.decode(reader)); break;
                        case 10: builder.setBrand(ProtoAdapter.STRING.decode(reader)); break;
                        case 11: builder.setModel(ProtoAdapter.STRING.decode(reader)); break;
                        case 12: builder.setOs(ProtoAdapter.STRING.decode(reader)); break;
                        case 13: builder.setOsv(ProtoAdapter.STRING.decode(reader)); break;
                        case 14: builder.setNetwork(ProtoAdapter.INT32.decode(reader)); break;
                        case 15: builder.setOperator(ProtoAdapter.INT32.decode(reader)); break;
                        case 16: builder.setWidth(ProtoAdapter.INT32.decode(reader)); break;
                        case 17: builder.setHeight(ProtoAdapter.INT32.decode(reader)); break;
                        case 18: builder.setPixelRatio(ProtoAdapter.INT32.decode(reader)); break;
                        case 19: builder.setOrientation(ProtoAdapter.INT32.decode(reader)); break;
                        case 20: builder.setTimezoneOffset(ProtoAdapter.INT32.decode(reader)); break;
                        case 21: builder.setGeo(Geo.ADAPTER.decode(reader)); break;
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
            public Device redact(Device value) {
                // Redacts the nested geo when present and drops unknown fields. The identifier and
                // other string fields are kept as they are, since none is marked redacted.
                DeviceBuilder builder = value.toBuilder();
                if (builder.geo != null) builder.geo = Geo.ADAPTER.redact(builder.geo);
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * Optional part of Request with two optional strings and a repeated category list at tag 3.
     */
    public static final class App extends Message<App, App.AppBuilder> {
        private static final long serialVersionUID = 0L;
        public static final ProtoAdapter<App> ADAPTER = new AppAdapter();

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String package_name;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String app_name;

        /**
         * Tag 3, repeated string. Each element is its own tagged entry, and decode appends them in
         * arrival order.
         */
        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                label = WireField.Label.REPEATED
        )

        public final List<String> category;

        /**
         * category is frozen with Internal.immutableCopyOf; the two strings are stored as given.
         */
        public App(String package_name, String app_name, List<String> category, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.package_name = package_name;
            this.app_name = app_name;
            this.category = Internal.immutableCopyOf("category", category);
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * category becomes a mutable copy through Internal.copyOf, so adding categories to the
         * returned builder leaves this App unchanged.
         */
        public AppBuilder toBuilder() {
            AppBuilder builder = new AppBuilder();
            builder.package_name = package_name;
            builder.app_name = app_name;
            builder.category = Internal.copyOf("category", category);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Compares the unknown bytes, both names and the category list in order.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof App)) return false;
            App o = (App) other;
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(package_name, o.package_name)
                    && Internal.equals(app_name, o.app_name)
                    && Internal.equals(category, o.category);
        }

        /**
         * A null category adds 1, the same as an empty list's List-contract hash.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (package_name != null ? package_name.hashCode() : 0);
                result = result * 37 + (app_name != null ? app_name.hashCode() : 0);
                result = result * 37 + (category != null ? category.hashCode() : 1);
                hashCode = result;
            }
            return result;
        }

        /**
         * category is non-null after construction, so it always prints, as "[]" when empty.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (package_name != null) builder.append(", package_name=").append(package_name);
            if (app_name != null) builder.append(", app_name=").append(app_name);
            if (category != null) builder.append(", category=").append(category);
            return builder.replace(0, 2, "App{").append('}').toString();
        }

        /**
         * Like RequestBuilder, it has a list setter, setCategory, which replaces the whole list;
         * decode instead adds to the public category list one element at a time.
         */
        public static final class AppBuilder extends Message.Builder <App, AppBuilder> {
            public String package_name;

            public String app_name;

            public List<String> category;

            public AppBuilder() {
                category = Internal.newMutableList();
            }

            public AppBuilder setPackageName(String package_name) {
                this.package_name = package_name;
                return this;
            }

            public AppBuilder setAppName(String app_name) {
                this.app_name = app_name;
                return this;
            }

            /**
             * Checks for null elements, then keeps the caller's list itself. The immutable copy is
             * made only in build(), so edits made before build() still count.
             */
            public AppBuilder setCategory(List<String> category) {
                Internal.checkElementsNotNull(category);
                this.category = category;
                return this;
            }

            /**
             * No required fields. The constructor freezes whatever list the builder holds at this
             * point.
             */
            @Override
            public App build() {
                return new App(package_name, app_name, category, super.buildUnknownFields());
            }
        }

        /**
         * Sizes and writes the two names and each category as its own tag-3 entry.
         */
        private static final class AppAdapter extends ProtoAdapter<App> {
            AppAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, App.class);
            }

            @Override
            public int encodedSize(App value) {
                // package_name "a.b" with categories "x" and "y" gives (1 + 1 + 3) + 2 × (1 + 1 +
                // 1) = 11 bytes.
                return (value.package_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) : 0)
                        + (value.app_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_name) : 0)
                        + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.category)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, App value) throws IOException {
                if (value.package_name != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name);
                }
                if (value.app_name != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_name);
                }
                if (value.category != null) {
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.category);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public App decode(ProtoReader reader) throws IOException {
                // Tag 3 appends to the builder's category list; tags 1 and 2 keep their last
                // value; other tags become unknown bytes.
                AppBuilder builder = new AppBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.setPackageName(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.setAppName(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.category.add(ProtoAdapter.STRING.decode(reader)); break;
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
            public App redact(App value) {
                // Only unknown fields are dropped; both names and the category list are copied
                // through.
                AppBuilder builder = value.toBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * Optional part of Request holding three optional strings. Its toString labels itself "User".
     */
    public static final class User2 extends Message<User2, User2.UserBuilder> {
        private static final long serialVersionUID = 0L;
        public static final ProtoAdapter<User2> ADAPTER = new UserAdapter();
        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String id;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String aid;

        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )

        public final String nick_name;

        /**
         * Stores the three strings and the unknown bytes as given.
         */
        public User2(String id, String aid, String nick_name, okio.ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.id = id;
            this.aid = aid;
            this.nick_name = nick_name;
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * Copies the three strings and the unknown bytes into a fresh builder.
         */
        public UserBuilder toBuilder() {
            UserBuilder builder = new UserBuilder();
            builder.id = id;
            builder.aid = aid;
            builder.nick_name = nick_name;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Equal only when the unknown bytes and all three strings match.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof User2)) return false;
            User2 o = (User2) other;
            return Internal.equals(unknownFields(), o.unknownFields())
                    && Internal.equals(id, o.id)
                    && Internal.equals(aid, o.aid)
                    && Internal.equals(nick_name, o.nick_name);
        }

        /**
         * Cached fold of the unknown bytes and three String hashes, with null adding 0.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (id != null ? id.hashCode() : 0);
                result = result * 37 + (aid != null ? aid.hashCode() : 0);
                result = result * 37 + (nick_name != null ? nick_name.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * For aid "x" alone, this prints "User{aid=x}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (id != null) builder.append(", id=").append(id);
            if (aid != null) builder.append(", aid=").append(aid);
            if (nick_name != null) builder.append(", nick_name=").append(nick_name);
            return builder.replace(0, 2, "User{").append('}').toString();
        }

        /**
         * Holder for the three optional strings with chaining setters.
         */
        public static final class UserBuilder extends Message.Builder <User2, UserBuilder> {
            public String id;

            public String aid;

            public String nick_name;

            public UserBuilder() {
            }

            public UserBuilder setId(String id) {
                this.id = id;
                return this;
            }

            public UserBuilder setAid(String aid) {
                this.aid = aid;
                return this;
            }

            public UserBuilder setNickName(String nick_name) {
                this.nick_name = nick_name;
                return this;
            }

            /**
             * Never throws, since none of the three fields is required.
             */
            @Override
            public User2 build() {
                return new User2(id, aid, nick_name, super.buildUnknownFields());
            }
        }

        /**
         * Sizes and writes the three optional strings, each only when present.
         */
        private static final class UserAdapter extends ProtoAdapter<User2> {
            UserAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, User2.class);
            }

            @Override
            public int encodedSize(User2 value) {
                // Each string costs its key, a length varint and its UTF-8 bytes, so a nick_name
                // of three ASCII characters takes 1 + 1 + 3 = 5 bytes. Characters outside ASCII
                // take more than one byte each, so the size counts bytes, not characters.
                return (value.id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.id) : 0)
                        + (value.aid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.aid) : 0)
                        + (value.nick_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.nick_name) : 0)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, User2 value) throws IOException {
                if (value.id != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
                }
                if (value.aid != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.aid);
                }
                if (value.nick_name != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.nick_name);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public User2 decode(ProtoReader reader) throws IOException {
                // Each known tag keeps its last value, and any other tag is kept as unknown bytes
                // before build().
                UserBuilder builder = new UserBuilder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.setId(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.setAid(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.setNickName(ProtoAdapter.STRING.decode(reader)); break;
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
            public User2 redact(User2 value) {
                // Drops only the unknown fields; id, aid and nick_name are kept unchanged.
                UserBuilder builder = value.toBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }
}
