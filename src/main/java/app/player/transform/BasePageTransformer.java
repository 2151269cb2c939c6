package app.player.transform;

public abstract class BasePageTransformer {
}
