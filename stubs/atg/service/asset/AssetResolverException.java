// Stand-in for the host platform: an asset URI that cannot be resolved.
package atg.service.asset;

public class AssetResolverException extends Exception {
}
