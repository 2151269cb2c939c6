// Stand-in for the ad SDK's ad provider (provider.AdProvider, an ad service that can't be had).
package provider;

public interface AdProvider {
}
