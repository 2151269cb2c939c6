// Stand-in for the ad SDK's ad listener (adgroup.AdListener, an ad service that can't be had): no
// ad event ever happens, so it has nothing to be told.
package adgroup;

public interface AdListener {
}
