#!/usr/bin/env python3
"""Builds the bundled German-English dictionary assets (src/main/assets/de-*).

Run: python3 tools/dictgen/gen.py. Layout as PageFile and AndroidPageFile read it: per file a
header asset (int32 page count) plus zlib pages .000, .001, ... of 128 KiB; little-endian int32.
Sources (UTF-8, next to this script; '#' in column 0 starts a comment line):

dictionary.txt   one entry per headword
    [*]<de|en> <headword> [| <gender> [| <alternative form>]]      (column 0; '*' = full only)
        <sense line>            indented; Ex:/Def:/#tag lines or the one translation line
        ---                     starts the next sense
        > text -- translation   article-level example
    Gender defaults to '?'. German forms like 'Past participle form of "gehen"' link to the
    base verb's conjugation.

conj.txt         conjugation tables and verbs
    [PronounSets] [TenseSets] [CommonWordSchemas] [SuffixSchemas] [Verbs] start sections.
    Table item: "name: value"; indented lines continue it (joined by "~~~" for tense sets,
    "~" for schemas). Pronoun set values start with their own index.
    Verb: "headword: tense set, common schema, suffix schema, R0~R1~..."; indented lines
    "Tense: form, form, ..." are expected forms and are checked here.

phrases.txt      phrasebook
    "= English title/short | German title/short" starts a category; other lines are items
    "English ~~ German".

Derived: *free files hold the unstarred entries; conjindex* = conj.txt verbs in that index; quiz*
= words of one language whose quiz answers are all headwords of the other language in that index,
the first of any words that share an answer.
"""
import bisect, os, pathlib, re, struct, sys, unicodedata, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'assets')
PAGE = 1 << 17
SEP0, SEP1 = '\n\n\n', '\n~~~~~\n'
LANGS = {'en': 0, 'de': 2}
SPECIAL = ('Ex:', '#', 'Def:')
FORM_OF = ' form of "'
LETTERS = 'abcdefghijklmnopqrstuvwxyz'
BOUNDS = [x + y for x in LETTERS for y in [''] + list(LETTERS)]   # a, aa..az, b, ... zz
MARKS = ['$', '%'] + ['&%d' % i for i in range(10)] + ['*%d' % i for i in range(10)]


def fail(msg):
    sys.exit('gen.py: ' + msg)


def normalize(text):
    """PlatformUtil.normalize: search key of a headword."""
    text = re.sub('[\u00c6\u00e6]', 'ae', re.sub('[\u0152\u0153]', 'oe', text.replace('\u00df', 's')))
    return re.sub('[^a-zA-Z]', '', unicodedata.normalize('NFKD', text)).lower()


def bucket(key):
    """BucketScheme.ofDepth(2).findBucket: an exact boundary hit k goes to bucket k + 1."""
    pos = bisect.bisect_left(BOUNDS, key)
    return pos + 1 if pos < len(BOUNDS) and BOUNDS[pos] == key else min(pos, len(BOUNDS) - 1)


class Pages:
    """Logical byte stream of one file; put() never lets an item straddle a 128 KiB page."""

    def __init__(self):
        self.buf = bytearray()

    def put(self, data):
        if len(data) > PAGE:
            fail('item larger than a page')
        room = PAGE - len(self.buf) % PAGE
        if len(data) > room:
            self.buf += bytes(room)
        off = len(self.buf)
        self.buf += data
        return off

    def string(self, s):
        return self.put(s.encode('utf-8') + b'\0') if '\0' not in s else fail('NUL in %r' % s)

    def ints(self, *vals):
        return self.put(struct.pack('<%di' % len(vals), *vals))

    def table(self, vals):
        """Int table from offset 0: 4-byte steps, so no entry can straddle a page."""
        for v in vals:
            self.put(struct.pack('<i', v))

    def int_array(self, vals):
        return self.ints(len(vals), *vals)                # count + values, kept in one page

    def save(self, name):
        data = bytes(self.buf)
        count = max(1, -(-len(data) // PAGE))
        path = os.path.join(OUT, 'de-' + name)
        pathlib.Path(path).write_bytes(struct.pack('<i', count))
        for i in range(count):
            pathlib.Path('%s.%03d' % (path, i)).write_bytes(zlib.compress(data[i * PAGE:][:PAGE], 9))


def source_lines(name):
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        for n, line in enumerate(f, 1):
            line = line.rstrip('\n').rstrip()
            if line and not line.startswith('#'):
                yield n, line


# ------------------------------------------------------------------------------ dictionary
def read_dictionary():
    entries = []
    for n, line in source_lines('dictionary.txt'):
        if not line[0].isspace():
            m = re.match(r'(\*?)(de|en) ([^|]+?)\s*(?:\|\s*(.*))?$', line)
            if not m:
                fail('dictionary.txt:%d: bad header' % n)
            rest = [p.strip() for p in (m.group(4) or '').split('|')]
            entries.append(dict(word=m.group(3), lang=LANGS[m.group(2)], free=not m.group(1),
                                gender=rest[0] or '?', alt=rest[1] if len(rest) > 1 else '',
                                senses=[[]], examples=[], line=n))
        elif not entries:
            fail('dictionary.txt:%d: sense line before first headword' % n)
        elif line.strip() == '---':
            entries[-1]['senses'].append([])
        elif line.strip().startswith('>'):
            entries[-1]['examples'].append(line.strip()[1:].strip())
        else:
            entries[-1]['senses'][-1].append(line.strip())
    for e in entries:
        e['key'] = normalize(e['word'])
        where = 'dictionary.txt:%d (%s)' % (e['line'], e['word'])
        if not e['key'] or (e['key'].startswith('zz') and len(e['key']) > 2):
            fail(where + ': unusable key %r' % e['key'])
        if any(len([l for l in s if not l.startswith(SPECIAL)]) != 1 for s in e['senses']):
            fail(where + ': each sense needs exactly one translation line')
        if any(' -- ' not in ex for ex in e['examples']):
            fail(where + ': article example needs " -- "')
    if len({(e['word'], e['lang']) for e in entries}) != len(entries):
        fail('duplicate headword')
    entries.sort(key=lambda e: (e['key'], e['word'], e['lang']))
    return entries


def article(e):
    header = e['gender'] + ('~~~~' + e['alt'] if e['alt'] else '')
    parts = [header, SEP1.join('\n'.join(s) for s in e['senses'])]
    if e['examples']:
        parts += ['', SEP1.join(e['examples'])]
    return SEP0.join(parts)


def translation_line(sense):
    return next(l for l in sense if not l.startswith(SPECIAL))


def quiz_answers(e):
    """Translations the quiz accepts: bracket-free, one word, lowercase (Database.java)."""
    out = []
    for sense in e['senses']:
        line = translation_line(sense)
        if FORM_OF in line:
            continue
        for t in line.split(':', 1)[-1].split(';'):
            t = re.sub(r'\(([^()]*)\)', r'[\1]', t.strip())
            t = ' '.join(p for p in re.split(r'\s*\[[^\]]*\]\s*', t) if p).strip()
            if t and ' ' not in t and t == t.lower():
                out.append(t)
    return out


# ------------------------------------------------------------------------------ conjugation
TABLES = ['PronounSets', 'TenseSets', 'CommonWordSchemas', 'SuffixSchemas']
JOIN = {'PronounSets': '~~', 'TenseSets': '~~~', 'CommonWordSchemas': '~', 'SuffixSchemas': '~'}


def read_conj():
    tables = {t: {} for t in TABLES}        # name -> value, insertion ordered
    verbs, section, last = {}, None, None
    for n, line in source_lines('conj.txt'):
        m = re.match(r'\[(\w+)\]$', line)
        if m:
            section = m.group(1)
        elif line[0].isspace():
            if section == 'Verbs':
                tense, forms = line.strip().split(':', 1)
                verbs[last]['expect'][tense] = [f.strip() for f in forms.split(', ')]
            else:
                tables[section][last] += JOIN[section] + line.strip()
        else:
            last, value = [p.strip() for p in line.split(':', 1)]
            if section == 'Verbs':
                parts = [p.strip() for p in value.split(',', 3)]
                verbs[last] = dict(refs=parts[:3], rules=parts[3], expect={})
            else:
                tables[section][last] = value
    for i, (name, value) in enumerate(tables['PronounSets'].items()):
        if name != str(i) or not value.startswith(name + '~~'):
            fail('pronoun set %s must be number %d and start with "%d~~"' % (name, i, i))
    return tables, verbs


def tense_layout(tense_set, pronouns):
    """[(tense name, pronoun count)] in form order (ConjTenseSet.parse)."""
    out = []
    for group in tense_set.split('~~~'):
        items = group.split('~~')
        if not re.match(r'[^~]+~[^~]+$', items[0]):
            fail('tense group %r needs "Name~Description"' % items[0])
        for t in items[1:]:
            name, p = t.split('~')
            out.append((name, len(pronouns[int(p)].split('~~')) - 1))
    return out


def expand_suffix(rule, rules):
    for i, mark in enumerate(MARKS):
        p = rule.find(mark)
        if p >= 0:
            if i >= len(rules):
                fail('rule %r needs R%d' % (rule, i - 1))
            base, tail, q = rules[i], '', p + len(mark)
            if rule[q] == '^':
                q += 2
                if ' ' in base:
                    base, tail = base[:base.index(' ')], base[base.index(' '):]
            if not rule[q].isdigit():
                fail('rule %r: digit expected' % rule)
            cut = int(rule[q])
            return rule[:p] + (base[:len(base) - cut] if cut else base) + rule[q + 1:] + tail
    return rule


def expand_part(suffix, common, rules):
    form = expand_suffix(suffix, rules)
    return form if common == '$' else common.replace('$', form, 1)


def conjugate(word, tables, verb):
    """ConjArticle.parse: all forms of a verb, checked against the expected lines."""
    tense_set, common, suffix = (tables[t][r] for t, r in zip(TABLES[1:], verb['refs']))
    layout = tense_layout(tense_set, list(tables['PronounSets'].values()))
    common, suffix = common.split('~'), suffix.split('~')
    count = sum(c for _, c in layout)
    if len(common) != count or len(suffix) != count:
        fail('%s: schemas need %d entries, got %d/%d' % (word, count, len(common), len(suffix)))
    rules = [word] + (verb['rules'].split('~') if verb['rules'] else [])
    forms = []
    for s, c in zip(suffix, common):
        ss, cs = s.split(';'), c.split(';')
        if len(ss) != len(cs):
            fail('%s: ";" parts differ in %r / %r' % (word, s, c))
        forms.append('; '.join(expand_part(a, b, rules) for a, b in zip(ss, cs)))
    pos = [sum(c for _, c in layout[:i]) for i in range(len(layout))]
    table = {name: forms[p:p + c] for p, (name, c) in zip(pos, layout)}
    for name, want in verb['expect'].items():
        if table.get(name) != want:
            fail('%s %s: got %s' % (word, name, ', '.join(table.get(name, ['?']))))
    return forms


def build_conj(tables, verbs):
    conj = Pages()
    head = conj.ints(4, 0, 0, 0, 0)
    offs = [conj.int_array([conj.string(v) for v in tables[t].values()]) for t in TABLES]
    conj.buf[head + 4:head + 20] = struct.pack('<4i', *offs)
    entries = {}
    for word, v in verbs.items():
        conjugate(word, tables, v)
        idx = [str(list(tables[t]).index(r)) for t, r in zip(TABLES[1:], v['refs'])]
        entries[word] = conj.string('\n'.join(idx + [v['rules']]))
    return conj, entries


# ------------------------------------------------------------------------------ phrasebook
def read_phrases():
    cats = []
    for n, line in source_lines('phrases.txt'):
        if line.startswith('='):
            cats.append(tuple(p.strip() for p in line[1:].split('|')) + ([],))
        else:
            cats[-1][2].append('~~'.join(p.strip() for p in line.split('~~')))
    return cats


def build_phrases(cats):
    phindex, phcat, phdata = Pages(), Pages(), Pages()
    phindex.table([len(cats), 0, 0, 0])
    words = {}
    for c, (en, de, items) in enumerate(cats):
        block = phdata.int_array([phdata.string(i) for i in items])
        phindex.table([phcat.string(en), phcat.string(de), block, 0])
        for i, item in enumerate(items):
            for tok in item.replace('~~', ' ').split():
                if normalize(tok):
                    words.setdefault(normalize(tok), set()).add(c << 16 | i)
    seaindex, seawords, seadata = Pages(), Pages(), Pages()
    recs = [seawords.put(struct.pack('<i', seadata.int_array(sorted(words[k])))
                         + k.encode() + b'\0') for k in sorted(words)]
    seaindex.table([len(recs)] + recs)
    return dict(phindex=phindex, phcat=phcat, phdata=phdata,
                phseaindex=seaindex, phseawords=seawords, phseadata=seadata)


# ------------------------------------------------------------------------------ main
def main():
    entries = read_dictionary()
    tables, verbs = read_conj()
    by_word = {(e['word'], e['lang']): e for e in entries}
    if any((v, 2) not in by_word for v in verbs):
        fail('every conj verb must be a German headword')
    for e in entries:
        for line in filter(lambda l: FORM_OF in l, map(translation_line, e['senses'])):
            base = by_word.get((line.split(FORM_OF, 1)[1].rstrip('"'), e['lang']))
            if not base or base['word'] not in verbs or (e['free'] and not base['free']):
                fail('%s: base of %r must be a conjugated headword (free if this is)' %
                     (e['word'], line))

    files = {}
    trans = files['trans'] = Pages()
    trans.string('')                                      # offset 0: "no translation"
    files['conj'], conj_off = build_conj(tables, verbs)
    words, search = files['words'], files['search'] = Pages(), Pages()
    search_off = {}
    for e in entries:
        conj = conj_off.get(e['word'], 0) if e['lang'] == 2 else 0
        e['rec'] = words.put(struct.pack('<iiB', trans.string(article(e)), conj, e['lang'])
                             + e['word'].encode() + b'\0')
        if e['key'] not in search_off:
            search_off[e['key']] = search.string(e['key'])

    free = [e for e in entries if e['free']]
    for suffix, lst in (('', entries), ('free', free)):
        index, buckets = files['index' + suffix], files['buckets' + suffix] = Pages(), Pages()
        cindex = files['conjindex' + suffix] = Pages()
        conjd = [e for e in lst if e['lang'] == 2 and e['word'] in verbs]
        for f, items in ((index, lst), (cindex, conjd)):
            f.table([len(items), 0] + [v for e in items for v in (e['rec'], search_off[e['key']])])
        counts = [0] * (len(BOUNDS) + 1)
        for e in lst:
            counts[bucket(e['key'])] += 1
        starts = [sum(counts[:k]) for k in range(len(counts))]
        buckets.table([1, len(counts)] + [v for sc in zip(starts, counts) for v in sc])
        heads = {(e['word'], e['lang']) for e in lst}
        for lang, name in ((0, 'quizen'), (2, 'quizxx')):
            quiz, taken = [], set()     # no two words of one list share an answer
            for e in lst:
                answers = set(quiz_answers(e))
                if e['lang'] == lang and answers and not answers & taken and \
                        all((a, 2 - lang) in heads for a in answers):
                    quiz.append(e)
                    taken |= answers
            if len(quiz) < 5:
                fail('%s%s has only %d words' % (name, suffix, len(quiz)))
            files[name + suffix] = Pages()
            files[name + suffix].table([len(quiz)] + [e['rec'] for e in quiz])
            print('%-11s %3d: %s' % (name + suffix, len(quiz), ' '.join(e['word'] for e in quiz)))
        print('%-11s %3d words, %d with conjugation' % ('index' + suffix, len(lst), len(conjd)))

    files.update(build_phrases(read_phrases()))
    os.makedirs(OUT, exist_ok=True)
    for f in os.listdir(OUT):
        if f.startswith('de-'):
            os.remove(os.path.join(OUT, f))
    for name, pages in sorted(files.items()):
        pages.save(name)
    print('%d files written to %s' % (len(files), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
