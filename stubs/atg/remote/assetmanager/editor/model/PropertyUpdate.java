// Stand-in for the host platform: a change to a property that the asset editor sends.
package atg.remote.assetmanager.editor.model;

public class PropertyUpdate {
}
