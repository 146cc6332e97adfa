package app.cloud;

import kotlin.Unit;
import com.drasabex.app.data.Heading;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the heading list for a markdown document, giving each heading a level, its text and a
 * unique anchor id.
 */
public final class ExtractHeadingsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $markdown;
    public final AssetReader this$0;

    public ExtractHeadingsLambda(AssetReader assetReader, String markdown, Continuation continuation) {
        super(2, continuation);
        this.this$0 = assetReader;
        this.$markdown = markdown;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExtractHeadingsLambda(this.this$0, this.$markdown, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExtractHeadingsLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ConcurrentHashMap concurrentHashMap;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        ArrayList arrayList = new ArrayList();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        concurrentHashMap = AssetReader.assetCache;
        this.this$0.getClass();
        String input = this.$markdown;
        // Strips a leading front matter block before scanning for headings.
        Pattern compile = Pattern.compile("^---\\r?\\n[\\s\\S]*?\\r?\\n---\\r?\\n*");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input, "input");
        String replaceAll = compile.matcher(input).replaceAll("");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        for (String str : (List<String>) kotlin.text.StringsKt.lines(replaceAll)) {
            // Matches one to six hashes followed by whitespace and text; "#######" or "#title"
            // without a space is not a heading.
            Pattern compile2 = Pattern.compile("^(#{1,6})\\s+(.+)$");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
            String obj2 = kotlin.text.StringsKt.trim((CharSequence) str).toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(obj2, "input");
            Matcher matcher = compile2.matcher(obj2);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            if (matcher.find(0)) {
                // The level is the count of leading hashes, 1 to 6.
                int length = matcher.group(1).length();
                String obj3 = kotlin.text.StringsKt.trim((CharSequence) matcher.group(2)).toString();
                String lowerCase = obj3.toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                Pattern compile3 = Pattern.compile("[^\\w\\s-]");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile3, "compile(...)");
                // Punctuation other than word characters, whitespace and hyphens is dropped, then
                // whitespace runs become one hyphen: "Hello, World!" becomes "hello-world".
                String replaceAll2 = compile3.matcher(lowerCase).replaceAll("");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll2, "replaceAll(...)");
                Pattern compile4 = Pattern.compile("\\s+");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile4, "compile(...)");
                String replaceAll3 = compile4.matcher(replaceAll2).replaceAll("-");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll3, "replaceAll(...)");
                // Repeated anchors get a numeric suffix.
                if (linkedHashMap.containsKey(replaceAll3)) {
                    Object obj4 = linkedHashMap.get(replaceAll3);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(obj4);
                    int intValue = ((Number) obj4).intValue() + 1;
                    linkedHashMap.put(replaceAll3, new Integer(intValue));
                    replaceAll3 = replaceAll3 + "-" + intValue;
                } else {
                    linkedHashMap.put(replaceAll3, new Integer(0));
                }
                arrayList.add(new Heading(length, obj3, replaceAll3));
            }
        }
        return arrayList;
    }
}
