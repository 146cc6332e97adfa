/*
 * Stateless single-instance subtype of BaseComponent. It has no equals override, so it is compared
 * by identity with INSTANCE.
 */
package app.ui.tasks;

public final class IdleState extends BaseComponent {
    public static final IdleState INSTANCE = new IdleState();
}
