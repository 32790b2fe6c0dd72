// Stand-in for PermissionsDispatcher's PermissionRequest: the pending request a rationale goes on with or drops.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
