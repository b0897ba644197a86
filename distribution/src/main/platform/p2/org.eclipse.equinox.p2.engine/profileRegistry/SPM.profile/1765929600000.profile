<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<!-- The p2 profile SPM of the platform (profiles/SPM/p2, the platform's p2 area): the group of its
     SPM engine subsystem, which 046 registers as a subsystem MBean and 092 lists as the engine
     OSGI-SPM-ENGINE of the runtime component OSGI-SPM, and the platform bundles that are its members.
     As an installer writes it: its install folder, the platform folder (an absolute path), is written
     by the build, and the group is a strict root, so that p2 installs into SPM keep it. -->
<profile id='SPM' timestamp='1765929600000'>
  <properties size='1'>
    <property name='org.eclipse.equinox.p2.installFolder' value='@platform.dir@'/>
  </properties>
  <units size='4'>
    <unit id='com.zallador.plm.spm.engine.feature.group' version='1.0.0'>
      <properties size='5'>
        <property name='org.eclipse.equinox.p2.name' value='Platform Manager engine'/>
        <property name='org.eclipse.equinox.p2.type.group' value='true'/>
        <property name='com.zallador.platform.subsystem' value='true'/>
        <property name='com.zallador.platform.subsystem.id' value='ENGINE'/>
        <property name='com.zallador.platform.product.id' value='SPM'/>
      </properties>
      <provides size='1'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.engine.feature.group' version='1.0.0'/>
      </provides>
      <requires size='3'>
        <required namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.remote.core' range='[1.0.0,1.0.0]'/>
        <required namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.repository' range='[1.0.0,1.0.0]'/>
        <required namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.provision' range='[1.0.0,1.0.0]'/>
      </requires>
      <touchpoint id='null' version='0.0.0'/>
    </unit>
    <unit id='com.zallador.plm.spm.remote.core' version='1.0.0'>
      <provides size='2'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.remote.core' version='1.0.0'/>
        <provided namespace='osgi.bundle' name='com.zallador.plm.spm.remote.core' version='1.0.0'/>
      </provides>
      <touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>
    </unit>
    <unit id='com.zallador.plm.spm.repository' version='1.0.0'>
      <provides size='2'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.repository' version='1.0.0'/>
        <provided namespace='osgi.bundle' name='com.zallador.plm.spm.repository' version='1.0.0'/>
      </provides>
      <touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>
    </unit>
    <unit id='com.zallador.plm.spm.provision' version='1.0.0'>
      <provides size='2'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='com.zallador.plm.spm.provision' version='1.0.0'/>
        <provided namespace='osgi.bundle' name='com.zallador.plm.spm.provision' version='1.0.0'/>
      </provides>
      <touchpoint id='org.eclipse.equinox.p2.osgi' version='1.0.0'/>
    </unit>
  </units>
  <iusProperties size='1'>
    <iuProperties id='com.zallador.plm.spm.engine.feature.group' version='1.0.0'>
      <properties size='2'>
        <property name='org.eclipse.equinox.p2.type.root' value='true'/>
        <property name='org.eclipse.equinox.p2.internal.inclusion.rules' value='STRICT'/>
      </properties>
    </iuProperties>
  </iusProperties>
</profile>
