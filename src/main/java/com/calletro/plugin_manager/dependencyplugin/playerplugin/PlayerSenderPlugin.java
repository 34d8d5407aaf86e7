package com.calletro.plugin_manager.dependencyplugin.playerplugin;

import com.calletro.player_protocol.api.QBPlayerProtocol;
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\bf\u0018\u00002\u00020\u00012\u00020\u0002R\u0014\u0010\u0003\u001a\u00020\u00048VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007", d2 = {"Lcom/calletro/plugin_manager/dependencyplugin/playerplugin/PlayerSenderPlugin;", "Lcom/calletro/plugin_manager/dependencyplugin/base/interfaces/SenderPlugin;", "Lcom/calletro/player_protocol/api/QBPlayerProtocol;", "dependencyType", "", "getDependencyType", "()Ljava/lang/String;", "calletro-android-sdk_mobileGoogleRelease"})
public interface PlayerSenderPlugin extends QBPlayerProtocol, SenderPlugin {
    @Override
    public String getDependencyType();

    @Metadata(k = 3, mv = {1, 1, 15}, bv = {1, 0, 3})
    final class DefaultImpls {
        public static String getDependencyType(PlayerSenderPlugin plugin) {
            return "PLAYER";
        }
    }
}
