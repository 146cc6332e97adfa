package app.cloud;

import a5.Unit;
import com.drasabex.app.data.Heading;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.SuspendLambda;
import n5.Function2;
import x5.CoroutineScope;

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
public final class ExtractHeadingsLambda extends SuspendLambda implements Function2 {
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
        r3.a_2.R(obj);
        ArrayList arrayList = new ArrayList();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        concurrentHashMap = AssetReader.assetCache;
        this.this$0.getClass();
        String input = this.$markdown;
        // Strips a leading front matter block before scanning for headings.
        Pattern compile = Pattern.compile("^---\\r?\\n[\\s\\S]*?\\r?\\n---\\r?\\n*");
        s3.b.i(compile, "compile(...)");
        s3.b.j(input, "input");
        String replaceAll = compile.matcher(input).replaceAll("");
        s3.b.i(replaceAll, "replaceAll(...)");
        for (String str : (List<String>) v5.m_2.N0(replaceAll)) {
            // Matches one to six hashes followed by whitespace and text; "#######" or "#title"
            // without a space is not a heading.
            Pattern compile2 = Pattern.compile("^(#{1,6})\\s+(.+)$");
            s3.b.i(compile2, "compile(...)");
            String obj2 = v5.m_2.j1(str).toString();
            s3.b.j(obj2, "input");
            Matcher matcher = compile2.matcher(obj2);
            s3.b.i(matcher, "matcher(...)");
            v5.d_2 regexMatch = !matcher.find(0) ? null : new v5.d_2(matcher, obj2);
            if (regexMatch != null) {
                // The level is the count of leading hashes, 1 to 6.
                int length = ((String) ((b5.z_2) regexMatch.a()).get(1)).length();
                String obj3 = v5.m_2.j1((String) ((b5.z_2) regexMatch.a()).get(2)).toString();
                String lowerCase = obj3.toLowerCase(Locale.ROOT);
                s3.b.i(lowerCase, "toLowerCase(...)");
                Pattern compile3 = Pattern.compile("[^\\w\\s-]");
                s3.b.i(compile3, "compile(...)");
                // Punctuation other than word characters, whitespace and hyphens is dropped, then
                // whitespace runs become one hyphen: "Hello, World!" becomes "hello-world".
                String replaceAll2 = compile3.matcher(lowerCase).replaceAll("");
                s3.b.i(replaceAll2, "replaceAll(...)");
                Pattern compile4 = Pattern.compile("\\s+");
                s3.b.i(compile4, "compile(...)");
                String replaceAll3 = compile4.matcher(replaceAll2).replaceAll("-");
                s3.b.i(replaceAll3, "replaceAll(...)");
                // Repeated anchors get a numeric suffix.
                if (linkedHashMap.containsKey(replaceAll3)) {
                    Object obj4 = linkedHashMap.get(replaceAll3);
                    s3.b.g(obj4);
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
