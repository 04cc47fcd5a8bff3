#!/bin/bash
# Stand-in for DigitalOcean Spaces, built on S3Proxy: https://ams3.digitaloceanspaces.com on 127.0.0.1:443.
# Usage: eval "$(bash stubs/spaces-start.sh SPACE...)"; state in stubs/.spaces
set -e
[ $# -gt 0 ] || { echo "usage: $0 SPACE..." >&2; exit 1; }
exec 3>&1 1>&2 # stdout: only the lines to eval
S=$(cd "$(dirname "$0")" && pwd)/.spaces H=ams3.digitaloceanspaces.com
mkdir -p "$S/data" && cd "$S"
! kill -0 "$(cat pid 2>/dev/null)" 2>/dev/null || { echo "running already; stop: bash stubs/spaces-stop.sh"; exit 1; }
[ -f s3proxy.jar ] || { mvn -B -q -Dstyle.color=never dependency:copy -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=.
  mv s3proxy-*.jar s3proxy.jar; }
[ -f keys ] || echo "$(openssl rand -hex 10) $(openssl rand -hex 20)" > keys
read -r ID KEY < keys
if [ ! -f truststore ]; then
  K="keytool -noprompt -storepass changeit -alias spaces"
  $K -genkeypair -keystore keystore -keyalg RSA -validity 3650 -dname CN=$H -ext SAN=dns:$H,dns:*.$H
  $K -exportcert -keystore keystore -rfc -file cert.pem
  cp -L "$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts" truststore
  chmod u+w truststore && $K -importcert -keystore truststore -file cert.pem
fi
{ echo "127.0.0.1 $H"; for b; do echo "127.0.0.1 $b.$H"; done; } > hosts
cat > s3proxy.conf <<END
s3proxy.secure-endpoint=https://127.0.0.1:443
s3proxy.keystore-path=$S/keystore
s3proxy.keystore-password=changeit
s3proxy.virtual-host=$H
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=$ID
s3proxy.credential=$KEY
jclouds.provider=filesystem-nio2
jclouds.filesystem.basedir=$S/data
jclouds.identity=unused
jclouds.credential=unused
jclouds.regions=ams3
END
nohup java -jar s3proxy.jar --properties s3proxy.conf > s3proxy.log 2>&1 3>&- &
echo $! > pid
for i in {1..60}; do
  curl -sko /dev/null https://127.0.0.1/ && break
  kill -0 $! 2>/dev/null && [ $i -lt 60 ] || { echo "S3Proxy failed, see $S/s3proxy.log"; exit 1; }
  sleep 1
done
echo "S3Proxy runs (pid $!); objects are files in $S/data/SPACE/"
echo "export GRADLE_OPTS=\"-Djdk.net.hosts.file=$S/hosts -Djavax.net.ssl.trustStore=$S/truststore -Djavax.net.ssl.trustStorePassword=changeit -Daws.java.v1.disableDeprecationAnnouncement=true\"
export AWS_ACCESS_KEY_ID=$ID
export AWS_SECRET_ACCESS_KEY=$KEY" >&3
