#!/bin/sh
# Bouwt de plug-in, zet hem in server/plugins/ en start de echte CraftBukkit 1.8.8 server in server/.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mkdir -p server/plugins
cp target/DubbleJump.jar server/plugins/
cd server
exec java -cp "$(cat ../target/server.classpath)" org.bukkit.craftbukkit.Main --nojline
