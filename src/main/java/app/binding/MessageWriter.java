/*
 * Packs many unrelated jobs into one class: the int mode picks a job and target holds the object
 * that job works on, so each method casts target to the type it expects and works only on a writer
 * built for that job. The jobs are encoding protobuf-style fields onto a t5_2 output, building a
 * keyset with unique key ids, storing and serializing consent states, reading key/value rows from
 * a cursor, and routing log messages. Others start analytics sessions, handle a service connection
 * result and apply window insets to several views. onApplyWindowInsets, toString and getKind
 * switch on mode, while the keyset methods synchronize on this writer.
 */
package app.binding;

import android.app.ActivityManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.d7;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.f6_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.i5_2;
import com.google.android.gms.internal.measurement.p7;
import com.google.android.gms.internal.measurement.q4_2;
import com.google.android.gms.internal.measurement.s5_2;
import com.google.android.gms.internal.measurement.t5_2;
import com.google.android.gms.internal.measurement.ta;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationView;

import app.calendar.style.ContentListener;
import app.calendar.style.InsetsFrameLayout;
import app.calendar.style.NavigationPresenter;
import app.calendar.style.PaddingState;
import app.calendar.style.ViewInsetsListener;

import analytics.AnalyticsContext;
import analytics.AnalyticsPrefs;
import analytics.AnalyticsService;
import analytics.ConsentState;
import analytics.ConsentType;
import analytics.DeviceCodePoller;
import analytics.EventLogger;
import analytics.EventRecorder;
import analytics.EventTypeMap;
import analytics.FeatureFlags;
import analytics.LogChannel;
import analytics.MeasurementHost;
import analytics.ShowCloudCoroutine;

import callback.ResultCallback;
import checks.Checks;
import components.InstanceContainer;
import components.InstanceFactory;
import connection.ClientVersion;
import connection.ConnectionStatus;
import connection.FeatureDescriptor;
import crypto.KeyRegistry;
import crypto.KeysetHandle;
import events.OnEventListener;
import gms.PostInitResult;
import gms.ServiceBroker;
import gms.ServiceCallbacks;
import gms.ServiceClient;
import gms.ServiceRequest;
import keysets.KeyData;
import keysets.KeyRequest;
import keysets.KeyTemplate;
import keysets.KeysetBuilder;
import keysets.KeysetData;
import keysets.OutputPrefixType;
import sheet.ExportSheetDialog;
import sheet.InsetsCallback;
import support.CollectionUtil;
import support.RandomIds;
import time.SystemTimeSource;
import widget.InsetAwareLayout;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageWriter
        implements
        EventLogger,
        InstanceFactory,
        OnApplyWindowInsetsListener,
        ViewInsetsListener,
        ResultCallback,
        ContentListener {

    /**
     * Mode-specific object that each method casts to its own expected type; calling a method that
     * does not match how this writer was built ends in a ClassCastException or
     * NullPointerException.
     */
    public Object target;
    /**
     * Selects the job; only onApplyWindowInsets, toString and getKind branch on it, and the other
     * methods rely on target's type instead.
     */
    public int mode;

    /**
     * Only modes 3, 10 and 7 prepare a target here (null, an empty EnumMap keyed by ConsentType,
     * an empty HashMap); any other mode leaves target null.
     */
    public MessageWriter(int mode) {
        this.mode = mode;

        switch (mode) {
            case 3:
                this.target = null;
                break;
            case 10:
                this.target = new EnumMap(ConsentType.class);
                break;
            case 7:
                this.target = new HashMap();
                break;
        }
    }

    /**
     * Generic form for callers that already hold the target; the toggle-group constructor uses it
     * with mode 19.
     */
    public MessageWriter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Passes host through Checks.checkNotNull before storing it as the mode-11 target.
     */
    public MessageWriter(MeasurementHost host) {
        this.mode = 11;
        Checks.checkNotNull(host);
        this.target = host;
    }

    /**
     * Mode 6 binds this writer to the output and points output.b back at it, so writeGroup and
     * writeMessageField, which hand output.b to the schema, write nested messages through this
     * same writer.
     */
    public MessageWriter(t5_2 output) {
        this.mode = 6;
        Charset charset = f6_2.a;
        if (output == null) {
            throw new NullPointerException("output");
        }
        this.target = output;
        output.b = this;
    }

    /**
     * Copies states into a fresh EnumMap, so later setConsent calls change only this writer's map
     * and never the caller's.
     */
    public MessageWriter(EnumMap states) {
        super();
        this.mode = 10;
        EnumMap copy = new EnumMap(ConsentType.class);
        this.target = copy;
        copy.putAll(states);
    }

    /**
     * Delegates with mode 19, so target is the toggle group itself.
     */
    public MessageWriter(MaterialButtonToggleGroup group) {
        this(group, 19);
    }

    // Reads the "1" + one code character per consent type form written by toString().
    public static MessageWriter parseSettings(String settings) {
        EnumMap states = new EnumMap(ConsentType.class);
        // Accepts only strings that start with '1' and have at least as many characters as there
        // are consent types; any other string, such as one starting with '0', gives a writer with
        // an empty map, whose toString then reports every type as UNSET. A null settings string
        // throws.
        if(settings.length() >= ConsentType.values().length && settings.charAt(0) == '1') {
            // Reading starts after the leading '1' and consumes one code per type in enum order;
            // with N types, a string of exactly N characters passes the length check but runs out
            // before the last type.
            int index = 1;
            for(ConsentType type : ConsentType.values()) {
                // Codes that match no state, or are missing from a shorter string, fall back to
                // UNSET instead of failing, so unknown characters never abort parsing.
                ConsentState state = ConsentState.UNSET;
                if(index < settings.length()) {
                    char code = settings.charAt(index++);
                    // The first ConsentState whose code equals the character wins.
                    for(ConsentState candidate : ConsentState.values()) {
                        if(candidate.code == code) {
                            state = candidate;
                            break;
                        }
                    }
                }

                states.put(type, state);
            }

            return new MessageWriter(states);
        }

        return new MessageWriter(10);
    }

    public Object readAllProperties() {
        q4_2 source = (q4_2)this.target;
        // Columns 0 and 1 of the projection are read below as key and value; no selection or sort
        // order is passed, so every row comes back in whatever order the query yields.
        Cursor cursor = source.b.query(source.c, q4_2.j, null, null, null);
        // A null cursor returns before the try, so there is nothing to close.
        if(cursor == null) {
            return Collections.emptyMap();
        }

        try {
            int count = cursor.getCount();
            // Both empty cases return the immutable empty map, so callers must not write into the
            // result.
            if(count == 0) {
                return Collections.emptyMap();
            }

            // Up to 256 rows use the compact ArrayMap; larger results use a HashMap sized to count
            // with load factor 1, so it holds every row without resizing. Example: 300 rows give
            // new HashMap(300, 1f).
            Map properties = (Map)(count <= 256 ? new ArrayMap(count) : new HashMap(count, 1f));
            while(cursor.moveToNext()) {
                // A repeated key keeps the value from the last row that has it.
                properties.put(cursor.getString(0), cursor.getString(1));
            }

            return properties;
        }
        finally {
            // Runs on every exit from the try, including the empty-result return and any exception
            // while reading rows.
            cursor.close();
        }
    }

    /**
     * Holds this writer's lock across choosing the id and adding the key, so two concurrent calls
     * cannot both pick an id that hasKeyId had not yet seen.
     */
    public void appendKey(KeyRequest request) throws GeneralSecurityException {
        synchronized(this) {
            KeyData key = this.buildOutputKey(KeyRegistry.newKeyData(request), request.getOutputPrefixType());
            com.google.crypto.tink.shaded.protobuf.y_2 builder = (KeysetBuilder)this.target;
            // d() is called before each change to the builder's message m, the same pattern
            // buildOutputKey follows.
            builder.d();
            KeysetData.addKey(((KeysetData)builder.m), key);
        }
    }

    /**
     * hasKeyId takes the same monitor; Java locks are reentrant, so that nested call does not
     * block here.
     */
    public KeyData buildOutputKey(KeyTemplate template, OutputPrefixType prefixType) throws GeneralSecurityException {
        synchronized(this) {
            int keyId;
            // Draw random ids until one is not used by the keyset yet.
            for(keyId = RandomIds.nextId(); this.hasKeyId(keyId); keyId = RandomIds.nextId()) {
            }

            // The prefix type is checked only after an id is chosen; an UNKNOWN_PREFIX request
            // fails without touching the keyset.
            if(prefixType == OutputPrefixType.UNKNOWN_PREFIX) {
                throw new GeneralSecurityException("unknown output prefix type");
            }

            // The new key carries the template data, the fresh id and the requested prefix type,
            // and is enabled from the start; a() returns the finished KeyData.
            com.google.crypto.tink.shaded.protobuf.y_2 builder = KeyData.newBuilder();
            builder.d();
            KeyData.setKeyData(((KeyData)builder.m), template);
            builder.d();
            KeyData.setKeyId(((KeyData)builder.m), keyId);
            builder.d();
            KeyData.setEnabled(((KeyData)builder.m));
            builder.d();
            KeyData.setOutputPrefixType(((KeyData)builder.m), prefixType);
            return (KeyData)builder.a();
        }
    }

    @Override
    public Object buildResult(InstanceContainer container) {
        ArrayList items = new ArrayList();
        items.addAll(((Collection)this.target));
        return CollectionUtil.copyOf(items);
    }

    /**
     * Synchronized so the keyset is never built while appendKey is adding a key.
     */
    public synchronized KeysetHandle toKeysetHandle() {
        return KeysetHandle.fromKeyset(((KeysetData)((KeysetBuilder)this.target).a()));
    }

    public void handleConnectResult(ConnectionStatus status) {
        // Status code 0 lets the request go to the broker; any other code goes only to the failure
        // listener, if one is set.
        if(status.statusCode == 0) {
            ServiceClient client = (ServiceClient)this.target;
            client.getClass();
            // scopes is an empty set, so request.scopes ends up as an empty array.
            Collection scopes = Collections.emptySet();
            Bundle extras = new Bundle();
            int serviceId = client.serviceId;
            int version = ClientVersion.CODE;
            Scope[] defaultScopes = ServiceRequest.DEFAULT_SCOPES;
            Bundle requestExtras = new Bundle();
            FeatureDescriptor[] features = ServiceRequest.DEFAULT_FEATURES;
            // Built with the default scopes and features; callingPackage, extras, scopes and both
            // feature arrays are then overwritten below.
            ServiceRequest request = new ServiceRequest(6, serviceId, version, null, null, defaultScopes, requestExtras, null, features, features, true, 0, false, null);
            request.callingPackage = client.context.getPackageName();
            request.extras = extras;
            if(scopes != null) {
                request.scopes = (Scope[])scopes.toArray(new Scope[0]);
            }

            request.apiFeatures = request.clientFeatures = ServiceClient.FEATURES;
            Exception failure;
            try {
                // brokerLock keeps the broker from changing while getService runs; a null broker
                // means the client is disconnected, and the request is dropped after a warning.
                synchronized(client.brokerLock) {
                    ServiceBroker broker = client.broker;
                    if(broker != null) {
                        // The callbacks carry the connectGeneration read at this moment.
                        broker.getService(new ServiceCallbacks(client, client.connectGeneration.get()), request);
                    }
                    else {
                        Log.w("GmsClient", "mServiceBroker is null, client disconnected");
                    }
                }

                return;
            }
            catch(DeadObjectException e) {
                Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
                Handler handler = client.handler;
                handler.sendMessage(handler.obtainMessage(6, client.connectGeneration.get(), 3));
                return;
            }
            catch(SecurityException e) {
                throw e;
            }
            catch(RemoteException e) {
                failure = e;
            }
            catch(RuntimeException e) {
                failure = e;
            }

            // Any other remote or runtime failure posts message 1 carrying a PostInitResult with
            // code 8, tagged with the generation read here.
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", failure);
            int generation = client.connectGeneration.get();
            PostInitResult result = new PostInitResult(client, 8, null, null);
            Handler handler = client.handler;
            handler.sendMessage(handler.obtainMessage(1, generation, -1, result));
            return;
        }

        ShowCloudCoroutine listener = ((ServiceClient)this.target).failureListener;
        if(listener != null) {
            listener.onConnectionFailed(status);
        }
    }

    /**
     * Duplicates are found by equality against the first element of each stored pair; a repeat
     * registration is logged and ignored.
     */
    public void registerEventListener(OnEventListener listener) {
        d1_2 wrapper;
        f1_2 service = (f1_2)this.target;
        service.getClass();
        // The list is locked only for the duplicate check and the insertion; the registration
        // calls below run outside the lock.
        synchronized(service.e) {
            for(int i = 0; i < service.e.size(); ++i) {
                if(listener.equals(((Pair)service.e.get(i)).first)) {
                    Log.w(service.a, "OnEventListener already registered.");
                    return;
                }
            }

            // The pair is stored before any registration attempt, so it stays in the list even if
            // the direct attempt fails.
            wrapper = new d1_2(listener);
            service.e.add(new Pair(listener, wrapper));
        }

        // With h set, registration is tried directly on the calling thread, and any listed
        // exception falls through to the queued path; with h null it goes straight there.
        if(service.h != null) {
            try {
                service.h.registerOnMeasurementEventListener(wrapper);
                return;
            }
            catch(RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w(service.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }

        // Queues an h1_2 task on the service, which the warning above describes as a retry on
        // another thread.
        service.e(new h1_2(service, wrapper, 2));
    }

    /**
     * Linear scan over the builder's current key list, under the same lock as the other keyset
     * methods.
     */
    public final synchronized boolean hasKeyId(int keyId) {
        boolean found = false;
        for(Object key : Collections.unmodifiableList(((KeysetData)((KeysetBuilder)this.target).m).getKeyList())) {
            if(((KeyData)key).getKeyId() == keyId) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Mode 6 (a t5_2 output) reports 1; every other mode treats target as an s5_2 and asks it.
     */
    public int getKind() {
        switch(this.mode) {
            case 6:
                return 1;
        }

        return ((s5_2)this.target).j();
    }

    /**
     * level is a 1-based index into EventTypeMap.levels; level 0 throws a NullPointerException
     * through throw null, and a level past the table's end throws ArrayIndexOutOfBoundsException.
     */
    public void logWithParams(int level, String message, List args, boolean fromService, boolean internal) {
        int[] levelMap = EventTypeMap.levels;
        if(level == 0) {
            throw null;
        }

        LogChannel channel;
        // Table value 1 picks debug, 4 picks verbose, and anything else outside 1 to 4 picks info.
        // Values 2 and 3 pick an error or warning channel: fromService is tested first, then a
        // non-internal message goes to the external channel, and only internal, non-service
        // messages use the plain one. Example: value 2 with fromService false and internal false
        // gives externalError.
        switch(levelMap[level - 1]) {
            case 1:
                channel = ((AnalyticsContext)this.target).log().debug;
                break;
            case 2: {
                if(fromService) {
                    channel = ((AnalyticsContext)this.target).log().serviceError;
                    break;
                }

                if(!internal) {
                    channel = ((AnalyticsContext)this.target).log().externalError;
                    break;
                }

                channel = ((AnalyticsContext)this.target).log().error;
                break;
            }
            case 3: {
                if(fromService) {
                    channel = ((AnalyticsContext)this.target).log().serviceWarn;
                    break;
                }

                if(!internal) {
                    channel = ((AnalyticsContext)this.target).log().externalWarn;
                    break;
                }

                channel = ((AnalyticsContext)this.target).log().warn;
                break;
            }
            case 4: {
                channel = ((AnalyticsContext)this.target).log().verbose;
                break;
            }
            default: {
                channel = ((AnalyticsContext)this.target).log().info;
                break;
            }
        }

        // The argument count picks the channel call: one uses logValue, two wrap the message with
        // logBetween, three use logValues, and zero or more than three log the message alone,
        // dropping any arguments.
        int size = args.size();
        if(size == 1) {
            channel.logValue(args.get(0), message);
            return;
        }

        if(size == 2) {
            channel.logBetween(args.get(0), message, args.get(1));
            return;
        }

        if(size != 3) {
            channel.log(message);
            return;
        }

        channel.logValues(message, args.get(0), args.get(1), args.get(2));
    }

    /**
     * Grows the PaddingState in place by the system window insets and applies it relative to
     * layout direction. Direction 1 is right-to-left, where the right inset becomes start padding.
     * Example: left 10 and right 20 add 10 to start and 20 to end in LTR, but 20 to start and 10
     * to end in RTL. Top stays as saved, and the insets are returned unconsumed.
     */
    @Override
    public WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets, PaddingState padding) {
        padding.bottom += insets.getSystemWindowInsetBottom();
        boolean rtl = ViewCompat.getLayoutDirection(view) == 1;
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        padding.start += (rtl ? right : left);
        padding.end += (rtl ? left : right);
        ViewCompat.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    /**
     * Each writer below first writes a tag through r with the field number and the protobuf wire
     * type: 0 varint, 1 fixed 64-bit, 2 length-delimited, 3 and 4 group start and end, 5 fixed
     * 32-bit. It then writes the payload, which must match that wire type or readers misparse the
     * rest of the stream.
     */
    public void writeBytes(int fieldNumber, s5_2 value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 2);
        output.e(value);
    }

    /**
     * A boolean goes out as a single byte, 0 or 1, in a varint field.
     */
    public void writeBool(int fieldNumber, boolean value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.b((byte)(value ? 1 : 0));
    }

    /**
     * Expiry is checked before lastActivity is set to timeMillis. A session starts whenever the
     * pending flag is set, whether just now or left over from an earlier call, such as
     * checkAppForeground seeing the app outside the foreground or beginSession returning early
     * while the host was disabled.
     */
    public void onForegroundChanged(boolean fromForeground, long timeMillis) {
        ((DeviceCodePoller)this.target).checkOnWorker();
        ((DeviceCodePoller)this.target).checkReady();
        if(((DeviceCodePoller)this.target).prefs().isSessionExpired(timeMillis)) {
            ((DeviceCodePoller)this.target).prefs().newSessionPending.set(true);
            ta.a();
            // When the sessionReset flag is on, an expired session also resets storage before the
            // new session begins.
            if(((DeviceCodePoller)this.target).config().isFeatureEnabled(null, FeatureFlags.sessionReset)) {
                ((DeviceCodePoller)this.target).storage().reset();
            }
        }

        ((DeviceCodePoller)this.target).prefs().lastActivity.set(timeMillis);
        if(((DeviceCodePoller)this.target).prefs().newSessionPending.get()) {
            this.beginSession(timeMillis);
        }
    }

    /**
     * Enums use the same m call as writeInt32.
     */
    public void writeEnum(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.m(value);
    }

    /**
     * Uses q, the same call that writes the length prefix in writeMessageField, rather than m.
     */
    public void writeUInt32(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.q(value);
    }

    public void writeUInt64(int fieldNumber, long value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.n(value);
    }

    /**
     * ZigZag maps signed values to unsigned ones so small negatives stay short; the arithmetic
     * shift by 63 yields all ones for negatives. Example: -1 becomes (-2) ^ (-1) = 1, 1 becomes 2,
     * -2 becomes 3.
     */
    public void writeSInt64(int fieldNumber, long value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.n(value << 1 ^ value >> 63);
    }

    /**
     * The same 32-bit mapping: -1 gives 1, 2 gives 4, and Integer.MIN_VALUE gives 0xFFFFFFFF, all
     * written through q.
     */
    public void writeSInt32(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.q(value >> 31 ^ value << 1);
    }

    public void writeFixed64(int fieldNumber, long value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 1);
        output.d(value);
    }

    /**
     * Writes the same bytes as writeFixed64.
     */
    public void writeFixed64Value(int fieldNumber, long value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 1);
        output.d(value);
    }

    public void writeInt64(int fieldNumber, long value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.n(value);
    }

    /**
     * Raw bits keep NaN payloads as they are instead of collapsing them to one canonical NaN; the
     * 64 bits go out as a fixed 64-bit field.
     */
    public void writeDouble(int fieldNumber, double value) {
        t5_2 output = (t5_2)this.target;
        output.getClass();
        long bits = Double.doubleToRawLongBits(value);
        output.r(fieldNumber, 1);
        output.d(bits);
    }

    /**
     * Takes the value before the field number, the reverse of the other writers, so callers must
     * not swap them; the float's raw 32 bits go out as a fixed 32-bit field.
     */
    public void writeFloat(float value, int fieldNumber) {
        t5_2 output = (t5_2)this.target;
        output.getClass();
        int bits = Float.floatToRawIntBits(value);
        output.r(fieldNumber, 5);
        output.c(bits);
    }

    public void writeFixed32(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 5);
        output.c(value);
    }

    public void writeInt32(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 0);
        output.m(value);
    }

    public void writeSFixed32(int fieldNumber, int value) {
        t5_2 output = (t5_2)this.target;
        output.r(fieldNumber, 5);
        output.c(value);
    }

    /**
     * A group is framed by a start tag and an end tag with the same field number; the schema
     * writes the body through output.b, which the t5_2 constructor points at this writer.
     */
    public void writeGroup(int fieldNumber, p7 schema, Object value) {
        t5_2 output = (t5_2)this.target;
        d7 message = (d7)value;
        output.r(fieldNumber, 3);
        schema.c(message, output.b);
        output.r(fieldNumber, 4);
    }

    /**
     * A length-delimited field needs its size before its body: a(schema) gives the encoded size,
     * written with q, and the schema must then write exactly that many bytes through output.b.
     */
    public void writeMessageField(int fieldNumber, p7 schema, Object value) {
        t5_2 output = (t5_2)this.target;
        d7 message = (d7)value;
        output.r(fieldNumber, 2);
        output.q(((i5_2)message).a(schema));
        schema.c(message, output.b);
    }

    public void beginSession(long timeMillis) {
        ((DeviceCodePoller)this.target).checkOnWorker();
        // Returns without clearing the pending flag when the host is disabled, so a later call can
        // still start the session.
        if(!((AnalyticsService)((DeviceCodePoller)this.target).host).isEnabled()) {
            return;
        }

        ((DeviceCodePoller)this.target).prefs().lastActivity.set(timeMillis);
        ((SystemTimeSource)((DeviceCodePoller)this.target).clock()).getClass();
        // Elapsed realtime is only logged; the stored times and the session id come from
        // timeMillis.
        long elapsed = SystemClock.elapsedRealtime();
        ((DeviceCodePoller)this.target).log().verbose.logValue(Long.valueOf(elapsed), "Session started, time");
        // The session id is the start time in whole seconds, e.g. 123456789 ms gives 123456; the
        // same value goes to the _sid user property, the prefs and the _s event.
        long sessionId = timeMillis / 1000;
        ((DeviceCodePoller)this.target).recorder().setUserProperty("auto", "_sid", Long.valueOf(sessionId), timeMillis);
        ((DeviceCodePoller)this.target).prefs().sessionId.set(sessionId);
        ((DeviceCodePoller)this.target).prefs().newSessionPending.set(false);
        Bundle params = new Bundle();
        params.putLong("_sid", sessionId);
        ((DeviceCodePoller)this.target).recorder().logEventAt(timeMillis, params, "auto", "_s");
        // A second event carrying the stored first referrer is logged only when that value is
        // non-empty, and TextUtils.isEmpty treats null as empty.
        String referrer = ((DeviceCodePoller)this.target).prefs().firstReferrer.get();
        if(!TextUtils.isEmpty(((CharSequence)referrer))) {
            params = new Bundle();
            params.putString("_ffr", referrer);
            ((DeviceCodePoller)this.target).recorder().logEventAt(timeMillis, params, "auto", "_ssr");
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // Only a null or empty origin is accepted, and the event is recorded under origin "auto"
        // at the current wall-clock time; any other origin throws IllegalStateException.
        if(!TextUtils.isEmpty(((CharSequence)origin))) {
            ((AnalyticsService)((EventRecorder)this.target).host).getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }

        ((SystemTimeSource)((EventRecorder)this.target).clock()).getClass();
        ((EventRecorder)this.target).recordEvent("auto", name, params, true, true, System.currentTimeMillis());
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Mode picks which view gets the insets: 16, 18 and 24 are handled here. Every other mode
        // treats target as an InsetAwareLayout, storing only the bottom, left and right insets
        // before updating its padding.
        switch(this.mode) {
            case 16: {
                AppBarLayout appBar = (AppBarLayout)this.target;
                // Insets count only when the app bar fits system windows, otherwise null is
                // stored; the work below runs only when the stored value changes, so identical
                // dispatches cause no extra layout pass.
                WindowInsetsCompat applied = ViewCompat.getFitsSystemWindows(((View)appBar)) ? insets : null;
                if(!ObjectsCompat.equals(appBar.r, applied)) {
                    appBar.r = applied;
                    // The view skips drawing unless G is non-null and the top inset is above 0.
                    appBar.setWillNotDraw(!(appBar.G != null && appBar.getTopInset() > 0));
                    appBar.requestLayout();
                }

                return insets;
            }
            case 18: {
                // The previous callback is removed first so repeated dispatches do not stack
                // callbacks on the behavior; for null insets nothing replaces it.
                if(((ExportSheetDialog)this.target).edgeCallback != null) {
                    ((ExportSheetDialog)this.target).behavior.i0_3.remove(((ExportSheetDialog)this.target).edgeCallback);
                }

                if(insets != null) {
                    ((ExportSheetDialog)this.target).edgeCallback = new InsetsCallback(((ExportSheetDialog)this.target).container, insets);
                    ((ExportSheetDialog)this.target).edgeCallback.attach(((ExportSheetDialog)this.target).getWindow());
                    BottomSheetBehavior behavior = ((ExportSheetDialog)this.target).behavior;
                    InsetsCallback callback = ((ExportSheetDialog)this.target).edgeCallback;
                    ArrayList callbacks = behavior.i0_3;
                    // Guards against adding the same callback twice.
                    if(!callbacks.contains(callback)) {
                        callbacks.add(callback);
                    }
                }

                return insets;
            }
            case 24: {
                // The Rect is created on the first dispatch and then reused, holding the latest
                // system window insets.
                if(((InsetsFrameLayout)this.target).insets == null) {
                    ((InsetsFrameLayout)this.target).insets = new Rect();
                }

                ((InsetsFrameLayout)this.target).insets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                NavigationPresenter presenter = ((NavigationView)((InsetsFrameLayout)this.target)).t;
                presenter.getClass();
                int topInset = insets.getSystemWindowInsetTop();
                // Top padding is recomputed only when the top inset changes; the menu gets it only
                // while the header has no children and padEmptyHeader is set, otherwise 0.
                // Example: top inset 24 with an empty header and padEmptyHeader true pads the menu
                // top by 24.
                if(presenter.topInset != topInset) {
                    presenter.topInset = topInset;
                    int paddingTop = (presenter.headerContainer.getChildCount() <= 0) && presenter.padEmptyHeader ? presenter.topInset : 0;
                    presenter.menuView.setPadding(0, paddingTop, 0, presenter.menuView.getPaddingBottom());
                }

                // Bottom padding is refreshed on every dispatch, keeping whatever top padding the
                // menu now has.
                presenter.menuView.setPadding(0, presenter.menuView.getPaddingTop(), 0, insets.getSystemWindowInsetBottom());
                ViewCompat.dispatchApplyWindowInsets(presenter.headerContainer, insets);
                ((InsetsFrameLayout)this.target).setWillNotDraw(!(insets.hasSystemWindowInsets() && ((InsetsFrameLayout)this.target).insetForeground != null));
                ViewCompat.postInvalidateOnAnimation(((View)this.target));
                // Unlike the other branches, which return the insets unchanged, this one returns
                // them with the system window insets consumed.
                return insets.consumeSystemWindowInsets();
            }
        }

        ((InsetAwareLayout)this.target).bottomInset = insets.getSystemWindowInsetBottom();
        ((InsetAwareLayout)this.target).leftInset = insets.getSystemWindowInsetLeft();
        ((InsetAwareLayout)this.target).rightInset = insets.getSystemWindowInsetRight();
        ((InsetAwareLayout)this.target).updatePadding();
        return insets;
    }

    @Override
    public String toString() {
        // Mode 0 prints a tag with its id, or "" for a null target; mode 10 prints the consent
        // string that parseSettings reads; other modes use Object's default.
        switch(this.mode) {
            case 0: {
                SvgBase node = (SvgElement)this.target;
                return node != null ? String.format("<%s id=\"%s\">", node.getTagName(), ((SvgElement)this.target).id) : "";
            }
            case 10: {
                // The output is "1" followed by one code per ConsentType in enum order, and a type
                // with no entry is written as UNSET.
                StringBuilder builder = new StringBuilder("1");
                for(ConsentType type : ConsentType.values()) {
                    ConsentState state = (ConsentState)((EnumMap)this.target).get(type);
                    if(state == null) {
                        state = ConsentState.UNSET;
                    }

                    builder.append(state.code);
                }

                return builder.toString();
            }
        }

        return super.toString();
    }

    /**
     * Maps numeric codes to states: 0 and -20 both give API, 30 gives INITIALIZATION, -10
     * MANIFEST, -30 TCF, and any other value, such as 10, gives UNSET. Any earlier state for the
     * type is overwritten.
     */
    public void setConsentFromCode(ConsentType type, int code) {
        ConsentState state;
        switch(code) {
            case 0: {
                state = ConsentState.API;
                break;
            }
            case 30: {
                state = ConsentState.INITIALIZATION;
                break;
            }
            case -10: {
                state = ConsentState.MANIFEST;
                break;
            }
            case -20: {
                state = ConsentState.API;
                break;
            }
            case -30: {
                state = ConsentState.TCF;
                break;
            }
            default: {
                state = ConsentState.UNSET;
                break;
            }
        }

        ((EnumMap)this.target).put(type, state);
    }

    /**
     * Stores the state as given; EnumMap accepts a null value, which toString then reports as
     * UNSET.
     */
    public void setConsent(ConsentType type, ConsentState state) {
        ((EnumMap)this.target).put(type, state);
    }

    /**
     * If the session has expired by now, marks a new session pending and starts it at once only
     * when the process importance is 100, Android's foreground level. Otherwise the flag stays set
     * for a later onForegroundChanged call to act on.
     */
    public void checkAppForeground() {
        ((DeviceCodePoller)this.target).checkOnWorker();
        AnalyticsPrefs prefs = ((DeviceCodePoller)this.target).prefs();
        ((SystemTimeSource)((DeviceCodePoller)this.target).clock()).getClass();
        if(prefs.isSessionExpired(System.currentTimeMillis())) {
            ((DeviceCodePoller)this.target).prefs().newSessionPending.set(true);
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if(processInfo.importance == 100) {
                ((DeviceCodePoller)this.target).log().verbose.log("Detected application was in foreground");
                ((SystemTimeSource)((DeviceCodePoller)this.target).clock()).getClass();
                this.beginSession(System.currentTimeMillis());
            }
        }
    }
}
