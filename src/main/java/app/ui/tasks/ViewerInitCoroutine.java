/*
 * Coroutine body that starts the document viewer's four state collectors in the scope it runs in.
 * create stores that scope in a fresh instance, and invoke builds that instance and runs its body.
 * The body returns as soon as the launches are made, without waiting for the collectors.
 */
package app.ui.tasks;

import com.drasabex.app.ui.DocumentViewerFragment;

import a0.CoroutineLauncher;
import a5.UnitValue;
import e5.ContinuationHandle;
import f5.SuspendState;
import g5.SuspendBlock;
import n5.TwoArgCallback;
import r3.CoroutineResults;
import x5.TaskScope;

public final class ViewerInitCoroutine extends SuspendBlock implements TwoArgCallback {
    public final DocumentViewerFragment fragment;
    /**
     * Set only by create. invokeSuspend casts it to TaskScope, so running the body on an instance
     * not built by create would find it null.
     */
    public Object scope;

    public ViewerInitCoroutine(DocumentViewerFragment documentViewerFragment, ContinuationHandle continuation) {
        super(2, continuation);
        this.fragment = documentViewerFragment;
    }

    @Override
    public final ContinuationHandle create(Object obj, ContinuationHandle continuation) {
        ViewerInitCoroutine viewerInitCoroutine = new ViewerInitCoroutine(this.fragment, continuation);
        viewerInitCoroutine.scope = obj;
        return viewerInitCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ViewerInitCoroutine viewerInitCoroutine = (ViewerInitCoroutine) create((TaskScope) obj, (ContinuationHandle) obj2);
        UnitValue unit = UnitValue.VALUE;
        viewerInitCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CoroutineResults.checkResult(obj);
        TaskScope coroutineScope = (TaskScope) this.scope;
        // All four collectors go into the same scope, and each gets the fragment and a null
        // continuation.
        CoroutineLauncher.launch(coroutineScope, null, new CollectDocumentState(this.fragment, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, new DocumentStateObserver(this.fragment, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, new DocumentViewerCollector(this.fragment, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, new DocumentViewerCollector2(this.fragment, null), 3);
        return UnitValue.VALUE;
    }
}
