#!/usr/bin/env python3
"""Assembles the Eclipse runtime under target/runtime and starts the workbench in it.

  python3 build/runtime.py start [SESSION_FOLDER]   the IDE workbench with the plug-in and the stand-ins;
                                                     the host debugger stand-in debugs SESSION_FOLDER
  python3 build/runtime.py test                     the same with the test fragment, under Xvfb when there
                                                     is no display; exits 1 unless every test passed

It takes the bundles that `mvn package` left in build/*/target, gives the jars without an OSGi manifest
one, and packs the sample session (sample/) into target/sample.
"""
import os, re, shutil, subprocess, sys, threading, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
# jars from Maven Central without an OSGi manifest: file name prefix -> (symbolic name, version of the packages)
WRAP = {'batik-': None, 'xmlgraphics-commons-': ('org.apache.xmlgraphics', '2.11.0'),
        'xml-apis-ext-': ('org.w3c.css.sac', '1.3.0'), 'junit-': ('org.junit', '4.13.2'),
        'hamcrest-core-': ('org.hamcrest.core', '1.3.0')}


def manifest(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8')
        except KeyError:
            return {}
    text = re.sub(r'\r?\n ', '', text)
    return dict(line.split(': ', 1) for line in text.splitlines() if ': ' in line)


def wrap(jar, out_dir):
    """Copies a plain jar as a bundle that exports its packages and imports what it finds at run time."""
    name = os.path.basename(jar)
    prefix = next(p for p in WRAP if name.startswith(p))
    bsn, version = WRAP[prefix] or ('org.apache.batik.' + name[len(prefix):].rsplit('-', 1)[0].replace('-', '.'), '1.19.0')
    out = os.path.join(out_dir, '%s_%s.jar' % (bsn, version))
    with zipfile.ZipFile(jar) as src, zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as dst:
        packages = sorted({os.path.dirname(n).replace('/', '.') for n in src.namelist()
                           if n.endswith('.class') and '/' in n and not n.startswith('META-INF')})
        exports = ','.join('%s;version="%s"' % (p, version) for p in packages)
        dst.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n'
                     'Bundle-SymbolicName: %s\nBundle-Version: %s\n%sDynamicImport-Package: *\n'
                     % (bsn, version, 'Export-Package: %s\n' % exports if exports else ''))
        for entry in src.infolist():
            if entry.filename != 'META-INF/MANIFEST.MF' and not re.search(r'\.(SF|RSA|DSA)$', entry.filename):
                dst.writestr(entry, src.read(entry))
    return out


def assemble(with_tests):
    runtime = os.path.join(TARGET, 'runtime')
    shutil.rmtree(runtime, ignore_errors=True)
    plugins = os.path.join(runtime, 'plugins')
    os.makedirs(plugins)
    dirs = ['build/plugin/target/bundles', 'build/plugin/target'] + (['build/tests/target/bundles', 'build/tests/target'] if with_tests else [])
    jars = [os.path.join(ROOT, d, f) for d in dirs for f in sorted(os.listdir(os.path.join(ROOT, d))) if f.endswith('.jar')]
    bundles = []
    for jar in jars:
        m = manifest(jar)
        if 'Bundle-SymbolicName' in m:
            bsn = m['Bundle-SymbolicName'].split(';')[0].strip()
            out = os.path.join(plugins, '%s_%s.jar' % (bsn, m['Bundle-Version'].strip()))
            shutil.copy(jar, out)
        elif any(os.path.basename(jar).startswith(p) for p in WRAP):
            out = wrap(jar, plugins)
        else:
            sys.exit('not a bundle: ' + jar)
        bundles.append(out)
    start = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
             'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
    framework = launcher = None
    entries = []
    for b in sorted(bundles):
        bsn = os.path.basename(b).rsplit('_', 1)[0]
        if bsn == 'org.eclipse.osgi':
            framework = b
        elif bsn == 'org.eclipse.equinox.launcher':
            launcher = b
        else:
            entries.append('reference\\:file\\:%s%s' % (b, start.get(bsn, '')))
    os.makedirs(os.path.join(runtime, 'configuration'))
    with open(os.path.join(runtime, 'configuration', 'config.ini'), 'w') as f:
        f.write('osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\nosgi.startLevel=6\n'
                'osgi.framework=file\\:%s\neclipse.application=org.eclipse.ui.ide.workbench\n'
                % (','.join(entries), framework))
    return runtime, launcher


def pack_sample():
    """Zips each program of sample/SESSION (PROGRAM.metadata.xml, PROGRAM.listing) into PROGRAM.intertest."""
    for session in sorted(os.listdir(os.path.join(ROOT, 'sample'))):
        src = os.path.join(ROOT, 'sample', session)
        dst = os.path.join(TARGET, 'sample', session)
        os.makedirs(dst, exist_ok=True)
        for name in sorted(os.listdir(src)):
            if name.endswith('.metadata.xml'):
                program = name[:-len('.metadata.xml')]
                with zipfile.ZipFile(os.path.join(dst, program + '.intertest'), 'w') as z:
                    z.write(os.path.join(src, name), 'metadata')
                    z.write(os.path.join(src, program + '.listing'), 'listing')
            elif not name.endswith('.listing'):
                shutil.copy(os.path.join(src, name), dst)


def main():
    mode = sys.argv[1] if len(sys.argv) > 1 else 'start'
    pack_sample()
    runtime, launcher = assemble(mode == 'test')
    workspace = os.path.join(TARGET, 'test-workspace' if mode == 'test' else 'workspace')
    args = ['java']
    if mode == 'test':
        shutil.rmtree(workspace, ignore_errors=True)
        args += ['-Dvisualdebugger.sample=' + os.path.join(TARGET, 'sample'), '-Dintertest.replay.pause=20']
    elif len(sys.argv) > 2:
        args.append('-Dintertest.session=' + os.path.abspath(sys.argv[2]))
    args += ['-jar', launcher, '-configuration', 'file:%s/configuration/' % runtime, '-clean',
             '-data', workspace, '-application', 'org.eclipse.ui.ide.workbench', '-consoleLog']
    if mode != 'test':
        sys.exit(subprocess.call(args))
    if not os.environ.get('DISPLAY'):
        args = ['xvfb-run', '-a', '-s', '-screen 0 1600x1000x24'] + args
    process = subprocess.Popen(args, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    watchdog = threading.Timer(900, process.kill)  # a workbench stuck on a dialog fails the run
    watchdog.start()
    result = None
    for line in process.stdout:
        sys.stdout.write(line)
        sys.stdout.flush()
        m = re.match(r'Tests: (\d+) passed, (\d+) failed', line)
        if m:
            result = (int(m.group(1)), int(m.group(2)))
    process.wait()
    watchdog.cancel()
    sys.exit(0 if result and result[0] > 0 and result[1] == 0 else 1)


if __name__ == '__main__':
    main()
