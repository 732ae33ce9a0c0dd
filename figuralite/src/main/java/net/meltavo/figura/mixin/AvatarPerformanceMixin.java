/*
 * Cancels an avatar's tick and both of its render overloads before they run whenever
 * FiguraPanicManager.shouldSuspendAvatar answers true for the avatar's owner. All three injections
 * share one check, so a suspended avatar neither updates nor draws until that answer changes.
 */
package net.meltavo.figura.mixin;

import net.meltavo.figura.client.FiguraPanicManager;

import org.figuramc.figura.avatar.Avatar;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Avatar.class, remap = false)
public abstract class AvatarPerformanceMixin {
    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void figuraLite$suspendTick(CallbackInfo ci) {
        if (figuraLite$shouldSuspend()) {
            ci.cancel();
        }
    }

    @Inject(method = "render(F)V", at = @At("HEAD"), cancellable = true)
    private void figuraLite$suspendWorldRenderEvent(float delta, CallbackInfo ci) {
        if (figuraLite$shouldSuspend()) {
            ci.cancel();
        }
    }

    @Inject(method = "render()V", at = @At("HEAD"), cancellable = true)
    private void figuraLite$suspendModelRender(CallbackInfo ci) {
        if (figuraLite$shouldSuspend()) {
            ci.cancel();
        }
    }

    @Unique
    private boolean figuraLite$shouldSuspend() {
        // The cast through Object compiles against Avatar's owner field, because at runtime this
        // method runs as part of Avatar itself.
        return FiguraPanicManager.shouldSuspendAvatar(((Avatar) (Object) this).owner);
    }
}
